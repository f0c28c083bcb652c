package com.talrator.common.db;

import java.util.HashMap;
import java.util.UUID;

/**
 * Constants of the analytics database.
 */
public final class AnalyticsContract {

	/** One id per app process, stored with every session_event row */
	public static final String SESSION_ID = UUID.randomUUID().toString();

	/** SQL for each "old-new" database version pair; version 1 has none */
	public static final HashMap<String, String> UPDATE_DATABASE_SQL = new HashMap<String, String>();

	/**
	 * Private so the class is never instantiated; it holds only constants.
	 */
	private AnalyticsContract() {
	}
}
