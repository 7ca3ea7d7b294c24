package org.garnevex.custom.preference;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Cached views and font value for one row, stored as the row's tag.
 */
public class FontListPreferenceViewHolder {

	public String mEntryValue; //it is a string which refers to the value of font file. We used it to identify the font type.
	public TextView mTextView;
	public RadioButton mRadioButton;
}
