/*
 * Turns an array of calendar entries into list rows, each showing a name, a colour bitmap and a
 * checkbox that reflects the entry's selected flag. A row is inflated once and then reused: a
 * CalendarViewHolder kept in the row's tag holds the three child views, so reused rows skip the
 * view lookups. The array is held by reference, so changes to its entries' fields appear the next
 * time getView runs.
 */
package org.garnevex.calendar.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.garnevex.calendar.provider.CalendarIDContainer;
import org.garnevex.trial.R;

class CalendarIDAdapter extends BaseAdapter {
    
    Context mContext;
    
    LayoutInflater mInflater;
    
    CalendarIDContainer mData[];
    
    public CalendarIDAdapter(Context context, CalendarIDContainer data[]) {
        mContext = context;
        mData = data;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // The array position doubles as the row ID, so IDs are only stable while the array is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.calendar_id_selector_row, null);
            TextView textView = convertView.findViewById(R.id.text);
            CheckBox checkbox = convertView.findViewById(R.id.checkbox);
            ImageView imageView = convertView.findViewById(R.id.image);
            
            textView.setText(mData[position].mName);
            checkbox.setChecked(mData[position].mBSelected);
            imageView.setImageBitmap(mData[position].mBitmap);
            // The checkbox does not take taps itself, so a tap reaches the list's item click
            // listener, which toggles the box and the entry's flag together.
            checkbox.setClickable(false);
            
			CalendarViewHolder holder = new CalendarViewHolder();
			holder.mTextView = textView;
			holder.mCheckbox = checkbox;
			holder.mImageView = imageView;
			convertView.setTag(holder);
        } else {
            // This relies on the holder attached when the row was first inflated; only the bound
            // data changes for the new position.
            CalendarViewHolder holder = (CalendarViewHolder)convertView.getTag();
            holder.mTextView.setText(mData[position].mName);
            holder.mCheckbox.setChecked(mData[position].mBSelected);
            holder.mImageView.setImageBitmap(mData[position].mBitmap);
        }
        return convertView;
    }
}
