/*
 * Holds static resource tables and typeface helpers: ARGB colour constants, store URIs, English
 * weekday and month names, and 36 bundled font asset paths. Each font path has a matching value
 * and label "1" to "36" and a lazily filled Typeface cache slot. getTypeface maps a
 * list-preference value to its index, loads the font from assets once and reuses it afterwards.
 * The font-size and biggest-string helpers build keys from the font's path into a separate private
 * preferences file named "typeface". The getters return -1 or "00" when no entry is stored.
 */
package org.garnevex.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

public class AppResource {

	private static final String TAG = "AppResource";
	private static final boolean DEBUG = false;
	
	public static final int PINK = 0xFFFFB7D5;
	public static final int ORANGE = 0xFFFF6501;
	public static final int YELLOW = 0xFFEADE4C;
	public static final int GREEN = 0xFF76DE4C;
	public static final int BLUE = 0xFF76A1EA;
	public static final int MAGENTA = 0xFF7040C5;
	public static final String S_INTENT_EXTRA_WIDGET_ID = "extraWidgetID";
	public static final String MARKET_URI = "market://details?id=org.garnevex";
	public static final String MARKET_URI_TRIAL = "market://details?id=org.garnevex.trial";
	public static final String NULL_STRING = "null";
	/**
	 * Sizes all four font arrays; the same index in each describes the same font.
	 */
	public static final int SUPPORTED_FONT_NUM = 36;

	private final static String TYPEFACE_INFO_SHARE_PREFERENCE_FILE_PATH = "typeface";
	// for supporting BiggestSize feature on Appearance Setting
	public static final int FIELD_MAIN = 1;
	public static final int FIELD_SUB = 2;
	/**
	 * Paths are relative to the assets folder, as Typeface.createFromAsset expects.
	 */
	public static String[] fontPathArray = new String[SUPPORTED_FONT_NUM];
	public static String[] fontValArray = new String[SUPPORTED_FONT_NUM];
	public static String[] fontEntArray = new String[SUPPORTED_FONT_NUM];
	/**
	 * A null slot means the font has not been loaded yet; getTypeface fills it on first use.
	 */
	public static Typeface[] fontTypefaceArray = new Typeface[SUPPORTED_FONT_NUM];
	static {

		fontPathArray[0] = "fonts/01-Roboto-Light.ttf";
		fontPathArray[1] = "fonts/02-Roboto-Thin.ttf";
		fontPathArray[2] = "fonts/03-Roboto-Regular.ttf";
		fontPathArray[3] = "fonts/04-Roboto-Bold.ttf";
		fontPathArray[4] = "fonts/05-Amaranth-Bold.ttf";
		fontPathArray[5] = "fonts/06-Amaranth-Regular.ttf";
		fontPathArray[6] = "fonts/07-BubblerOne-Regular.ttf";
		fontPathArray[7] = "fonts/08-CooperHewitt-Bold.otf";
		fontPathArray[8] = "fonts/09-CooperHewitt-Book.otf";
		fontPathArray[9] = "fonts/10-CooperHewitt-Heavy.otf";
		fontPathArray[10] = "fonts/11-CooperHewitt-Light.otf";
		fontPathArray[11] = "fonts/12-CooperHewitt-Medium.otf";
		fontPathArray[12] = "fonts/13-CooperHewitt-Semibold.otf";
		fontPathArray[13] = "fonts/14-CooperHewitt-Thin.otf";
		fontPathArray[14] = "fonts/15-forum.regular.ttf";
		fontPathArray[15] = "fonts/16-Gafata-Regular.ttf";
		fontPathArray[16] = "fonts/17-GlassAntiqua-Regular.ttf";
		fontPathArray[17] = "fonts/18-Imprima-Regular.ttf";
		fontPathArray[18] = "fonts/19-MedulaOne-Regular.ttf";
		fontPathArray[19] = "fonts/20-Metamorphous-Regular.ttf";
		fontPathArray[20] = "fonts/21-Orienta-Regular.ttf";
		fontPathArray[21] = "fonts/22-rambla.regular.ttf";
		fontPathArray[22] = "fonts/23-sprayme.ttf";
		fontPathArray[23] = "fonts/24-BoncegroFF4F.ttf";
		fontPathArray[24] = "fonts/25-Bauchaomaicha.ttf";
		fontPathArray[25] = "fonts/26-BitstreamVeraSansBold.ttf";
		fontPathArray[26] = "fonts/27-BitstreamVeraSansRoman.ttf";
		fontPathArray[27] = "fonts/28-breamcatcher.ttf";
		fontPathArray[28] = "fonts/29-Ed_Gein_Gwilty.otf";
		fontPathArray[29] = "fonts/30-Ed_Gein_Ynnocent.otf";
		fontPathArray[30] = "fonts/31-manbowClear.ttf";
		fontPathArray[31] = "fonts/32-manbowlines.ttf";
		fontPathArray[32] = "fonts/33-manbowsolid.ttf";
		fontPathArray[33] = "fonts/34-manbowtone.ttf";
		fontPathArray[34] = "fonts/35-Organo.ttf";
		fontPathArray[35] = "fonts/36-ZubajdaDt.ttf";

		for (int i = 0; i < SUPPORTED_FONT_NUM; i++) {
			// Value and label are both i+1, so index 0 is "1" and index 35 is "36"; preference
			// values must use these strings to select a font.
			fontEntArray[i] = "" + (i + 1);
			fontValArray[i] = "" + (i + 1);
			fontTypefaceArray[i] = null;
		}
	}

	/**
	 * Indexed from 0 = Sunday, and the month arrays from 0 = January.
	 */
	public static String[] weekDayStrFullArray = new String[7];
	public static String[] monthStrArray = new String[12];
	public static String[] monthStrFullArray = new String[12];
	static {
		weekDayStrFullArray[0] = "Sunday";
		weekDayStrFullArray[1] = "Monday";
		weekDayStrFullArray[2] = "Tuesday";
		weekDayStrFullArray[3] = "Wednesday";
		weekDayStrFullArray[4] = "Thursday";
		weekDayStrFullArray[5] = "Friday";
		weekDayStrFullArray[6] = "Saturday";

		monthStrArray[0] = "Jan";
		monthStrArray[1] = "Feb";
		monthStrArray[2] = "Mar";
		monthStrArray[3] = "Apr";
		monthStrArray[4] = "May";
		monthStrArray[5] = "Jun";
		monthStrArray[6] = "Jul";
		monthStrArray[7] = "Aug";
		monthStrArray[8] = "Sep";
		monthStrArray[9] = "Oct";
		monthStrArray[10] = "Nov";
		monthStrArray[11] = "Dec";

		monthStrFullArray[0] = "January";
		monthStrFullArray[1] = "February";
		monthStrFullArray[2] = "March";
		monthStrFullArray[3] = "April";
		monthStrFullArray[4] = "May";
		monthStrFullArray[5] = "June";
		monthStrFullArray[6] = "July";
		monthStrFullArray[7] = "August";
		monthStrFullArray[8] = "September";
		monthStrFullArray[9] = "October";
		monthStrFullArray[10] = "November";
		monthStrFullArray[11] = "December";
	}

	/**
	 * The key is built from the font path, not the entry value; SIZE_BIG, FIELD_MAIN and "3" give
	 * "FontSize|fonts/03-Roboto-Regular.ttf|big|main". Any other widget type maps to "small" and
	 * any other field to "sub".
	 */
	private static String generateTypefaceSharedPreferencesFontSizeKey(
			int widgettype, int fieldType, String fontTypeEntryValue) {
		String fontPath = AppResource
				.findTypeFacePathViaFontStyleEntryValue(fontTypeEntryValue);
		String widgetTypeStr = widgettype == AppConstantDef.SIZE_BIG ? "big"
				: "small";
		String fieldTypeStr = fieldType == FIELD_MAIN ? "main" : "sub";

		return "FontSize" + "|" + fontPath + "|" + widgetTypeStr + "|"
				+ fieldTypeStr;
	}

	/**
	 * For example, "1" gives "BiggestString|fonts/01-Roboto-Light.ttf".
	 */
	private static String generateTypefaceSharedPreferencesBiggestStringKey(
			String fontTypeEntryValue) {
		String fontPath = AppResource
				.findTypeFacePathViaFontStyleEntryValue(fontTypeEntryValue);

		return "BiggestString" + "|" + fontPath;
	}

	public static void setWidgetFontSize(Context context, int widgettype,
			int fieldType, String fontTypeEntryValue, int size) {
		if (widgettype == AppConstantDef.SIZE_UNKNOWN) {
			Log.e(TAG, "setWidgetFontSize with unknown widget size");
		}
		else {
			Log.e(TAG, "Disabled store typeface size info -> setWidgetFontSize");
		}
	}

	public static int getWidgetFontSize(Context context, int widgettype,
			int fieldType, String fontTypeEntryValue) {
		// An unknown widget size returns -1 without opening preferences, the same value a missing
		// key yields.
		if (widgettype == AppConstantDef.SIZE_UNKNOWN) {
			Log.e(TAG, "getWidgetFontSize with unknown widget size");
			return -1;
		}

		// Typeface data lives in its own preferences file "typeface", opened in private mode.
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TYPEFACE_INFO_SHARE_PREFERENCE_FILE_PATH, Context.MODE_PRIVATE);
		String key = AppResource.generateTypefaceSharedPreferencesFontSizeKey(
				widgettype, fieldType, fontTypeEntryValue);
		// Returns -1 when nothing is stored under this key.
		return sharedPreferences.getInt(key, -1);
	}

	public static void setBiggestSizeString(Context context, String sampleStr,
			String fontTypeEntryValue) {
		Log.e(TAG, "Disabled store typeface size info -> setBiggestSizeString");
	}

	public static String getBiggestSizeString(Context context,
			String fontTypeEntryValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				TYPEFACE_INFO_SHARE_PREFERENCE_FILE_PATH, Context.MODE_PRIVATE);

		// Returns "00" when no string is stored for this font.
		return sharedPreferences.getString(AppResource
				.generateTypefaceSharedPreferencesBiggestStringKey(fontTypeEntryValue), "00");
	}
	
	
	// For supporting 36 steps of Font Style setting
	public static Typeface getTypeface(Context parent, String typefaceEntryValue) {
		// Stays null when the value matches no font (e.g. "0" or "37"), so callers may receive
		// null.
		Typeface t = null;

		// loop in fontValArray[] and get index i, then return the (cached)
		// typeface loaded from fontPathArray[i]
		for (int i = 0; i < SUPPORTED_FONT_NUM; i++) {
			if (fontValArray[i].equals(typefaceEntryValue)) {
				// The cache is static, so the asset is read once per process and the same Typeface
				// object is returned afterwards.
				if (fontTypefaceArray[i] == null) {
					t = Typeface.createFromAsset(parent.getAssets(),
							fontPathArray[i]);
					fontTypefaceArray[i] = t;
					return t;
				} else {
					return fontTypefaceArray[i];
				}
			}
		}
		return t;
	}

	private static String findTypeFacePathViaFontStyleEntryValue(String val) {
		// An unmatched value falls back to the first font's path. The loop does not stop early,
		// but the values "1" to "36" are unique, so at most one index matches.
		String ret = fontPathArray[0];
		for (int i = 0; i < SUPPORTED_FONT_NUM; i++) {
			if (fontValArray[i].equals(val)) {
				ret = fontPathArray[i];
			}
		}
		return ret;
	}
}
