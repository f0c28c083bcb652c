/*
 * Data holder shared by the leaderboard client and filled by Gson from server replies. The top
 * level carries the game, player and session ids plus an array of boards. Each board holds Score
 * entries and an optional Rank. Boards are found by a linear scan on leaderboardid, and
 * setLeaderboard grows the array by copying it.
 */
package com.talrator.common.leaderboard;

import java.util.Arrays;

public class LeaderboardData
{
	private String gameid;
	private String playerid;
	private String playerName;
	private String sessionid;

	/**
	 * Null until boards are set. getLeaderboard treats null as having no boards, while
	 * getLeaderboards returns it as is.
	 */
	private LeaderboardObj[] leaderboards = null;
	
	public String getGameid()
	{
		return gameid;
	}

	public void setGameid(String gameid)
	{
		this.gameid = gameid;
	}

	public String getPlayerid()
	{
		return playerid;
	}

	public void setPlayerid(String playerid)
	{
		this.playerid = playerid;
	}

	public String getPlayerName()
	{
		return playerName;
	}
	
	public int setPlayerName(String name)
	{
		//TODO make some checks to see if name is ok. Returns 0 if not ok
		return 0;
	}

	public String getSessionid()
	{
		return sessionid;
	}

	public void setSessionid(String sessionid)
	{
		this.sessionid = sessionid;
	}

	/**
	 * Returns the first board whose id equals key, or null when none matches or no boards are set.
	 */
	public LeaderboardObj getLeaderboard(String key)
	{
		LeaderboardObj obj = null;

		if (leaderboards != null)
		{
			for (int i = 0; i < leaderboards.length; i++)
			{
				if (leaderboards[i].getLeaderboardid().equals(key))
				{
					return leaderboards[i];
				}
			}
		}

		return obj;
	}
	
	/**
	 * Replaces the first board with a matching id in place. Otherwise it appends by copying into
	 * an array one longer, so 3 boards become 4, or a null array becomes a single element.
	 */
	public void setLeaderboard(String key, LeaderboardObj leaderboard)
	{
		for (int i = 0; leaderboards != null && i < leaderboards.length; i++)
		{
			if (leaderboards[i].getLeaderboardid().equals(key))
			{
				leaderboards[i]=leaderboard;
				return;
			}
		}
		leaderboards = leaderboards == null ? new LeaderboardObj[1] : Arrays.copyOf(leaderboards, leaderboards.length + 1);
		leaderboards[leaderboards.length - 1] = leaderboard;
	}

	public LeaderboardObj[] getLeaderboards()
	{
		return leaderboards;
	}

	public void setLeaderboards(LeaderboardObj[] leaderboards)
	{
		this.leaderboards = leaderboards;
	}


	public static class LeaderboardObj
	{
		private String leaderboardid;


		private Score[] top10;
		
		public String getLeaderboardid()
		{
			return leaderboardid;
		}

		public void setLeaderboardid(String leaderboardid)
		{
			this.leaderboardid = leaderboardid;
		}

		public Score[] getTop10()
		{
			return top10;
		}

		/**
		 * Keeps at most the first ten entries: 15 in gives 10, 4 in gives 4. Gson sets the field
		 * directly, so parsed replies do not pass through this cap.
		 */
		public void setTop10(Score[] top10)
		{
			this.top10 = Arrays.copyOfRange(top10, 0,
					top10.length <= 10 ? top10.length : 10);
		}

		@Override
		public String toString()
		{
			String result = null;
			result = "{\n\t\"leaderboardid\": " + leaderboardid + ",\n";
			result += "\t\"top10\": " + Arrays.toString(top10) + ",\n";
			result += "\t\"rank\": " + rank + "\n}";
			return result;
		}

		private Rank rank;

		public Rank getRank()
		{
			return rank;
		}

		public void setRank(Rank rank)
		{
			this.rank = rank;
		}

		
	}

	public static class Score
	{
		private String playerid;

		private int position;

		private int score;

		/**
		 * Set by Leaderboard after parsing, by comparing playerid with the installation id.
		 */
		private boolean isCurrentPlayer;
		
		private String name;

		public String getPlayerid()
		{
			return playerid;
		}

		public void setPlayerid(String playerid)
		{
			this.playerid = playerid;
		}

		public int getPosition()
		{
			return position;
		}

		public void setPosition(int position)
		{
			this.position = position;
		}

		public int getScore()
		{
			return score;
		}

		public void setScore(int score)
		{
			this.score = score;
		}

		public boolean isCurrentPlayer()
		{
			return isCurrentPlayer;
		}

		public void setCurrentPlayer(boolean isCurrentPlayer)
		{
			this.isCurrentPlayer = isCurrentPlayer;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			String result = null;
			result ="{\n\t\"playerid\": "+playerid+",\n";
			result +="\t\"position\": "+position+",\n";
			result +="\t\"score\": "+score+",\n";
			result +="\t\"isCurrentPlayer\": "+isCurrentPlayer+",\n";
			result +="\t\"name\": "+name+"\n}";
			return result;
		}
	}

	/**
	 * A player's rank on one board, as parsed from a reply. message has only a getter, so only
	 * Gson fills it.
	 */
	public static class Rank
	{
		private String message;

		private int score;
		
		private int rank;
		
		private String rankstr;
		
		public String getMessage()
		{
			return message;
		}

		
		public int getScore()
		{
			return score;
		}

		public void setScore(int score)
		{
			this.score = score;
		}


		public int getRank()
		{
			return rank;
		}

		public void setRank(int rank)
		{
			this.rank = rank;
		}


		public String getRankstr()
		{
			return rankstr;
		}

		public void setRankstr(String rankstr)
		{
			this.rankstr = rankstr;
		}


		@Override
		public String toString()
		{
			String result = null;
			result ="{\n\t\"message\": "+message+",\n";
			result +="\t\"rank\": "+rankstr+",\n";
			result +="\t\"score\": "+score+"\n}";
			return result;
			
		}
	}
}
