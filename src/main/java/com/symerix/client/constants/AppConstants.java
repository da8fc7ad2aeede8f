/*
 * Holds intent and search key names, search mode codes, and mutable static lists and flags. The
 * linked-account lists are cleared and refilled by LinkAccountListFragment's response parsing and
 * are then read when that fragment builds its row models.
 */
package com.symerix.client.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConstants {
	public static final String INTENT_KEY_SIGN_UP_FLAG = "sign-up-flag";
	
	
	public static final String SEARCH_KEY = "search-keyword";
	public static final String SEARCH_PERSON = "search-person";
	public static final String SEARCH_TIME = "search-time";
	public static final String SEARCH_TYPE = "search-type";
	
	
	
	public static final List<String> SEARCH_KEYWORDS = new ArrayList<String>();
	
	/**
	 * Each account list lines up by index with its matching _SORCE_ID list, because the parser
	 * adds the username and the id in the same step.
	 */
	public static final List<String> GMAIL_ACCOUNTS = new ArrayList<String>();
	public static final List<String> GMAIL_ACCOUNTS_SORCE_ID = new ArrayList<String>();
	public static final List<String> GOOGLE_DRIVE_ACCOUNTS = new ArrayList<String>();
	public static final List<String> GOOGLE_DRIVE_ACCOUNTS_SORCE_ID = new ArrayList<String>();
	public static final List<String> DROP_BOX_ACCOUNTS = new ArrayList<String>();
	public static final List<String> DROP_BOX_ACCOUNTS_SORCE_ID = new ArrayList<String>();
	
	/**
	 * Mutable static state, unlike the final key strings above.
	 */
	public static final HashMap<String, String> hashMapSearchOptions = new HashMap<String, String>();
	
	public static boolean click = false;
	public static final int SEARCH_BY_PERSON = 1000;
	public static final int SEARCH_BY_TIME = 2000;
	public static final int SEARCH_BY_TYPE = 3000;
	public static final int SEARCH_BY_NORMAL = 4000;
	
	public static int pressedPositionPerson = -1;
	public static int pressedPositionType = -1;

}
