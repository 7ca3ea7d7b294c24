/*
 * Holds the three child views of one calendar list row, kept in the row's tag for reuse.
 */
package org.garnevex.calendar.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class CalendarViewHolder {
    TextView mTextView = null;
    ImageView mImageView = null;
    CheckBox mCheckbox = null;
}
