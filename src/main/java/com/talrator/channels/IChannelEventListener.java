package com.talrator.channels;

/**
 * Listener for channel events (login 11, login failed 12, cancelled 13, not logged in 14, logout 20).
 */
public interface IChannelEventListener {

	/**
	 * eventId is one of the codes above; param varies by event.
	 */
	void onChannelEvent(int eventId, Object param);
}
