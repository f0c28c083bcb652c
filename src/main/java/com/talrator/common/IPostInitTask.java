package com.talrator.common;

/**
 * Task that Settings runs once the server settings are loaded.
 */
public interface IPostInitTask {

	/**
	 * Runs after the settings are loaded, so it may read them.
	 */
	void run();
}
