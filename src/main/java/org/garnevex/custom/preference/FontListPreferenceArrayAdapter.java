/*
 * Supplies the rows of the font list dialog: each row shows sample text in one font, with a radio
 * button marking the choice that was current when the dialog opened. Rows handle their own clicks,
 * read the entry value kept in their view holder and pass it, as an integer, to the owning
 * preference's setResult.
 */
package org.garnevex.custom.preference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

public class FontListPreferenceArrayAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "FontListPreferenceAdapter";
	/**
	 * Sample text drawn in each row's typeface so the fonts can be compared side by side.
	 */
	private static final String DISPLAY_TEXT = "10:08";
	
	int index;
	Context context;
	FontListPreference flp;
	
    public FontListPreferenceArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects,int index, FontListPreference flp) {
            super(context, textViewResourceId, objects);
            this.index = index;
            this.flp = flp;
            this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            TextView textView = null;
            RadioButton radioButton = null;
            FontListPreferenceViewHolder mViewHolder = null;

            if (convertView == null) {
            	
                    //It is initial case that needs to construct view object
                    row = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.font_list_preference_layout, parent, false);
                    
                    textView = row.findViewById(R.id.font_list_preference_text_view);
                    radioButton = row.findViewById(R.id.font_list_preference_radio_button);
                    
                    mViewHolder = new FontListPreferenceViewHolder();
                    //ArrayAdapters are recycling their views. Right.
                    row.setTag(mViewHolder);
                    
            } else {            	
            	
            	//here we use a holder pattern to replace the expensive findViewById(int) method.
            	row = convertView;
            	mViewHolder = (FontListPreferenceViewHolder) row.getTag();
            	textView = mViewHolder.mTextView;
            	radioButton = mViewHolder.mRadioButton;
            }

            row.setOnClickListener(this);
            row.setFocusable(true);
           
            // Assumes AppResource.fontValArray has an entry for every position, in the same order
            // as the entry values passed to the constructor.
            Typeface t = AppResource.getTypeface(context, AppResource.fontValArray[position]);
            textView.setText(DISPLAY_TEXT);
            textView.setTypeface(t);
            
            // index is fixed at construction, so the checked row does not move while the dialog
            // stays open.
            if(position == index) {
            	radioButton.setChecked(true);
            } else {
            	radioButton.setChecked(false);
            }
            radioButton.setClickable(false); //clicks are handled by the row
            radioButton.setFocusable(false); //keep focus on the row
            
            mViewHolder.mTextView = textView;
            mViewHolder.mRadioButton = radioButton;
            // Rewritten on every call because a recycled row may now stand for a different
            // position; onClick relies on this value.
            mViewHolder.mEntryValue = AppResource.fontValArray[position];
            	
            return row;
    }
    
    //for row onClick event
	@Override
	public void onClick(View v) {
		v.requestFocus(); //force focus on the selected itemView
		v.setSelected(true);
		
		FontListPreferenceViewHolder vH = (FontListPreferenceViewHolder) v.getTag();
		
		Log.i(TAG, "onClick position:" + vH .mEntryValue);
		
		// The entry value must parse as an integer, or parseInt throws NumberFormatException.
		flp.setResult(Integer.parseInt(vH .mEntryValue));
	}
}
