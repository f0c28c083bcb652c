package com.talrator.common.wordsapi;

/**
 * Callback of the Words API.
 */
public interface IWordsApiCallback {

	void onCheckWord();

	/**
	 * Carries the outcome of a check as a code and a message.
	 */
	void onCheckWordResultReceived(int code, String message);
}
