package org.garnevex.resource;

import android.content.Context;
import android.util.Log;

public class AppConstantDef {
	public final static boolean S_BALWAYS_SHOW_NOTIFICATION = false;
	public final static boolean S_TEST_TRIAL_VERSION = false;
	
	public final static boolean S_B_STORE_TYPEFACE_INFO = false;
	public final static boolean S_B_RECYCLE_BITMAP = true;
	
	/**
	 * Debug flag.
	 */
	private static final boolean DEBUG = false;

	private static final String TAG = "AppConstDef";

	/*
	 * definition for Member Const.
	 */
	public static final String S_ACCOUNT_GOOGLE_TYPE = "com.google";
	public static final String WIDGET_PREF_FILE_PREFIX = "widget_";
	public static final String CALENDAR_WIDGET_PREF_FILE_PREFIX = "widget_cal_";
	/**
	 * SIZE_UNKNOWN makes the font-size calls in AppResource log an error, and the getter returns
	 * -1.
	 */
	public static int SIZE_BIG = 1;
	public static int SIZE_SMALL = 2;
	public static int SIZE_UNKNOWN = -1;

	/*
	 * definition for FULL/TRIAL version
	 */
	private static final int S_VERSION_UNKNOWN = 0;
	private static final int S_VERSION_FULL = 1;
	private static final int S_VERSION_TRIAL = 2;
	private static int S_VERSION_MODE = S_VERSION_UNKNOWN;

	/**
	 * Is current installed FULL or TRIAL version?
	 * @param context
	 *            application context
	 * @return true for full version and false for trial version.
	 */
	public static boolean isFullVersion(Context context) {
		// The package name is checked once and the result kept for the process. Only exactly
		// "org.garnevex" counts as full; every other package name is treated as trial.
		if (S_VERSION_MODE == S_VERSION_UNKNOWN) {
			String pkgName = context.getPackageName();
			Log.i(TAG, pkgName);

			if (pkgName.equals("org.garnevex"))
				S_VERSION_MODE = S_VERSION_FULL;
			else
				S_VERSION_MODE = S_VERSION_TRIAL;
		}

		return S_VERSION_MODE == S_VERSION_FULL;
	}
}
