/*
 * A list preference whose dialog rows come from a custom adapter that shows each font; a row click
 * calls setResult, which stores the choice and then closes the dialog itself.
 */
package org.garnevex.custom.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import org.garnevex.trial.R;

public class FontListPreference extends ListPreference {

	private static final boolean DEBUG = false;
	public int	index;

	public FontListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	    index = 1;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		String val = this.getValue();
		// findIndexOfValue gives -1 when the stored value is not among the entry values, and then
		// no row's radio button is checked.
		index = findIndexOfValue(val);

		FontListPreferenceArrayAdapter adapter = new FontListPreferenceArrayAdapter(this.getContext(), R.layout.font_list_preference_layout, this.getEntryValues(), index, this);
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
	
	public void setResult(int which) {
	    
	    if (callChangeListener("" + which)) {
	    	index = which;
	        setValue("" + index);
	    }
	    
	    getDialog().dismiss(); //we call this function from the row's OnClick event, therefore we have to manually call dialog dismiss function here
	}
}
