package com.talrator.common.leaderboard;

import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.Comparator;

/**
 * Orders scores best first: a higher score is better.
 */
public class ScoreComparator implements Comparator<Score> {

	@Override
	public int compare(Score a, Score b) {
		// Comparing b with a gives descending order, and Integer.compare cannot overflow as a
		// subtraction could.
		return Integer.compare(b.getScore(), a.getScore());
	}
}
