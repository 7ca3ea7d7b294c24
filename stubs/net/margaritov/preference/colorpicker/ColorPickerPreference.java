/*
 * Stand-in for the third-party colour picker preference, which no package registry serves.
 * It holds one ARGB colour and shows it as the summary; only the members the app calls are here.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

	private int mColor;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onColorChanged(int color) {
		mColor = color;
		setSummary(String.format("#%08X", color));
	}

	public int getCurrentColor() {
		return mColor;
	}
}
