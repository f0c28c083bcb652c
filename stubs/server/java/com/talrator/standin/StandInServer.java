/*
 * Stand-in for the game's servers that MySDK calls (events, social, words) and for the province look-up.
 * Skeleton: filled in below.
 */
package com.talrator.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInServer extends RunListener {

	@Override
	public void testRunStarted(Description description) {
	}
}
