package com.talrator.common.wordsapi;

/**
 * The Words API server's answer to a single word check.
 */
public class WordsApiSingleResult {

	/**
	 * word has no getter; it shows only in toString.
	 */
	private String word;
	private boolean valid;

	public boolean isValid() {
		return valid;
	}

	@Override
	public String toString() {
		return "WordsApiSingleResult [word=" + word + ", valid=" + valid + "]";
	}
}
