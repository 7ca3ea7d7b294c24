/*
 * Builds the about dialog's content each time it is created: it inflates a layout, fills an author
 * line, a version line that adds whether the full or trial build is running, and a tappable
 * feedback mail link, then returns the view for DialogPreference to show.
 */
package org.garnevex.custom.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.DialogPreference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.garnevex.resource.AppConstantDef;
import org.garnevex.trial.R;

public class AboutPreference extends DialogPreference {
	
	Context mContext;
	
	String mAuthStr, mVersionStr;
	TextView mAuthorTextView, mVersionTextView, mEmailTextView;
	
	View mView;
	
	public AboutPreference(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}
	
	@Override
	protected View onCreateDialogView() {
	   	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// Inflated with no parent, so the dialog supplies the layout parameters when it adds the
    	// view.
    	mView = inflater.inflate(R.layout.dialog_about_layout, null);
    	
    	//set author
    	mAuthorTextView = mView.findViewById(R.id.about_dialog_textview_author);
    	mAuthStr = mContext.getString(R.string.about_dialog_author) + ": Jordan Sample";
    	mAuthorTextView.setText(mAuthStr);
    	
    	//set version
    	String versionName = " ";
    
    	// If the package lookup throws, versionName keeps its single-space default, and the line
    	// shows only the version label, a colon and blank space.
    	try {
        	PackageInfo pinfo = mContext.getPackageManager().getPackageInfo
        		(mContext.getPackageName(), 0);

        	String sTrialFull = "(" + (AppConstantDef.isFullVersion(getContext()) ? "full version" : "trial version") + ")";
        	versionName = pinfo.versionName + " " + sTrialFull;
        	
    	} catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
    	}
    	mVersionTextView = mView.findViewById(R.id.about_dialog_textview_version);
    	mVersionStr = mContext.getString(R.string.about_dialog_version) + ": " + versionName;
    	mVersionTextView.setText(mVersionStr);
    	
    	//set feedback link
    	mEmailTextView = mView.findViewById(R.id.about_dialog_textview_contect);
    	mEmailTextView.setText(
    			Html.fromHtml("<a href=\"mailto:feedback@mail.example\">Send Feedback</a>"));
    	// Without LinkMovementMethod the anchor shows as styled text, but taps on it do nothing.
    	mEmailTextView.setMovementMethod(LinkMovementMethod.getInstance());
    	
		return mView;
	}

}
