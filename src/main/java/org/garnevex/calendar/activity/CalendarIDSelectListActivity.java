/*
 * Lets the user choose which calendars of one account are enabled, starting from a space-separated
 * ID string passed in the launching intent and returning an updated string when the activity
 * finishes. onCreate reads the account and enabled-ID extras, loads that account's calendars into
 * mData through CalendarProvider, marks the ones already enabled and binds the array to a
 * multi-choice list. A tap on an item toggles both the row's checkbox and the entry's mBSelected
 * flag. finish() writes the selected IDs back as a space-separated string and returns it as an OK
 * result, also when the user leaves with the Up button.
 */
package org.garnevex.calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.garnevex.calendar.provider.CalendarIDContainer;
import org.garnevex.calendar.provider.CalendarProvider;
import org.garnevex.preference.fragment.CalendarSettingFragment;
import org.garnevex.trial.R;

public class CalendarIDSelectListActivity extends Activity {
    
    private final static String TAG = "CalendarIDSelectActivity";
    
    /**
     * The same separator is used to parse the incoming ID string and to build the returned one.
     */
    public final static String DELIM = " ";
    
    CalendarIDAdapter mAdapter = null;
    
    CalendarIDContainer mData[];
    
    String mAccount = null;
    
    String mEnabledID = null;
    
    ListView mListView = null;
    
    ListviewOnClickListener mListener;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAccount = bundle.getString(CalendarSettingFragment.KEY_ACCOUNT);
            mEnabledID = bundle.getString(CalendarSettingFragment.KEY_ENABLE_ID);
            // Trimming removes outer spaces, so the "all" comparison and the tokenizer both see
            // the bare list.
            mEnabledID = mEnabledID.trim();
            Log.d(TAG, "mEnabledID:" + mEnabledID);
        }
        setContentView(R.layout.calendar_id_selector_listview);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        initData(mAccount);
        // This must come after initData, because it sets flags on the entries that initData put
        // into mData.
        processEnableString(mEnabledID, mData);
        mAdapter = new CalendarIDAdapter(this, mData);
        
        mListView = findViewById(R.id.calendar_id_list);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListener = new ListviewOnClickListener();
        mListView.setOnItemClickListener(mListener);
    }
    
    
    private void processEnableString(String enableString, CalendarIDContainer data[]) {
    	int size = data.length;
    	// The special value "all" selects every calendar. Otherwise each token is parsed as a long
    	// and matched against every entry; for example, "3 7" selects the entries with mID 3 and
    	// 7. IDs with no matching entry are ignored, an empty string selects nothing, and a
    	// non-numeric token throws NumberFormatException.
    	if (enableString.equals("all")) {
    		for (int i=0; i<size; i++) {
    			data[i].mBSelected = true;
    		}
    	} else {
	        StringTokenizer st = new StringTokenizer(enableString, DELIM);
	        while (st.hasMoreTokens()) {
	            String token = st.nextToken();
	            long id = Long.parseLong(token);
	            for (int i=0; i<size; i++) {
	            	if (data[i].mID == id)
	            		data[i].mBSelected = true;
	            }
	        }
    	}
    }
    
    
    private void initData(String account) {
        // The returned list is copied into an array, because the adapter and the click listener
        // index mData directly.
        ArrayList<CalendarIDContainer> list = CalendarProvider.sGetCalendarIDsByAccount(this, account);

        int length = list.size();
        mData = new CalendarIDContainer[length];
        for (int i=0; i<length; i++) {
            mData[i] = list.get(i);
        }
    }
    
    class ListviewOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            // The row's tag is the CalendarViewHolder set by CalendarIDAdapter, so the listener
            // can reach the checkbox without a lookup.
            CalendarViewHolder holder = (CalendarViewHolder)view.getTag();
            boolean bChecked = holder.mCheckbox.isChecked();
            
            if (bChecked) {
                holder.mCheckbox.setChecked(false);
            }
            else {
                holder.mCheckbox.setChecked(true);
            }
            
            // The state is read back from the checkbox, so the stored flag always matches what the
            // row shows.
            bChecked = holder.mCheckbox.isChecked();
            mData[position].mBSelected = bChecked;
            
            Log.d(TAG, "mData[" + position + "]:" + mData[position]);
        }  
    }
    
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // Worked example: if the entries with IDs 3 and 7 are selected, the loop builds "3 7 " and
        // the trim gives "3 7"; with nothing selected the result is "". The value "all" is never
        // written back, because every selected ID is listed explicitly.
        int length = mData.length;
        String rst = "";
        for (int i=0; i<length; i++) {
            if (mData[i].mBSelected)
                rst += mData[i].mID + " ";
        }
        
        rst = rst.trim();
        Log.d(TAG, "result:\"" + rst + "\"");
        Intent data = new Intent();
        data.putExtra(CalendarSettingFragment.KEY_ENABLE_ID, rst);
        // The result is always RESULT_OK, so backing out still hands back the current selection.
        setResult(Activity.RESULT_OK, data);
        
        super.finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst  = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going back ends in finish(), so Up returns the selection the same way as Back.
                onBackPressed();
                rst  = true;
                break;
            default:
                rst = super.onOptionsItemSelected(item);
        }
        return rst ;
    }
}
