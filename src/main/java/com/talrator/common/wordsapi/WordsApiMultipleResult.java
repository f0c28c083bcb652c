package com.talrator.common.wordsapi;

/**
 * JSON object for parsing words received from server.
 *
 */
public class WordsApiMultipleResult {

	private String[] words;
	
	/**
	 * Never returns null: a missing "words" field yields an empty array.
	 */
	public String[] getWords() {
		if (words == null)
			return new String[] { };

		return words;
	}

	public void setWords(String[] collections) {
		this.words = collections;
	}
}
