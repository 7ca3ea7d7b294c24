/*
 * Shows a seek bar dialog for an opacity percentage held in alphaVal: callers seed it with
 * loadAlphaValue before the dialog opens, onCreateDialogView copies it into the bar, and a
 * positive close reads the bar back and shows it as the summary.
 */
package org.garnevex.custom.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import org.garnevex.trial.R;

public class AlphaPreference extends DialogPreference {

    private Context context;
    private View view;

    // Controller
    private SeekBar alphaBar;
    
    private int alphaVal; //0 - 100

    private static final int DFT_ALPHA = 0;

    
    public AlphaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        alphaBar = null;
        alphaVal = 0;
    }

    @Override
    protected View onCreateDialogView() {
        super.onCreateDialogView();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_alpha_layout, null);

        
        alphaBar = view.findViewById(R.id.alpha_seekbar);
        
        // Guards against a layout without the seek bar; in that case alphaVal stays unchanged when
        // the dialog closes.
        if(alphaBar != null) {
	    	alphaBar.setProgress(alphaVal);
        }
        
        return view;
    }
    
    public void loadAlphaValue(int alpha) {
    	alphaVal = alpha;
    }
    
    public int getAlphaValue() {
    	return alphaVal;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        
        // Cancelling keeps the earlier value; a confirmed progress of 40, for example, becomes
        // alphaVal 40 and the summary "40%".
        if (positiveResult && alphaBar != null) {
        	alphaVal = alphaBar.getProgress(); //0 - 100
        	setSummary(alphaVal + "%");
        }
        
        super.onDialogClosed(positiveResult);
    }
}
