/*
 * An activity that only logs, at error level, when it is created and when it resumes, and sets no
 * content view.
 */
package org.garnevex.calendar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class CalendarDebugActivity extends Activity {
    
    private final static String TAG = "DebugCalendarActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }
}
