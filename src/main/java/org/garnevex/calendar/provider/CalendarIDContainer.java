/*
 * Represents one selectable calendar with its ID, name, colour and selection flag, and draws a
 * colour swatch bitmap for list rows when it is built. The swatch is a circle filled with the
 * calendar colour and outlined in black, sized at 20 density-independent pixels.
 */
package org.garnevex.calendar.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class CalendarIDContainer {
    
    private final static int dimen = 20;
    
    public Bitmap mBitmap;
    
    public long mID;
    
    public String mName;
    
    public int mColor;
    
    public boolean mBSelected;
    
    Context mContext;
    
    public CalendarIDContainer(Context context, long id, String name, int color) {
        mContext = context;
        mID = id;
        mName = name;
        mColor = color;
        mBSelected = false;
        // createBitmap reads mContext and mColor, so both must be assigned before this call, and
        // the context must be non-null.
        createBitmap();
    }
    
    private void createBitmap() {
        DisplayMetrics metrics=mContext.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Example: at density 2.0, dim is 40 px, so both circles are centred at 20,20 with radius
        // (40-2)/2 = 19 in integer division. A 1.5 px stroke then reaches 19.75 and stays inside
        // the bitmap.
        int dim = (int) (dimen * density);
        
        mBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        
        // Fill
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setAntiAlias(true);
        canvas.drawCircle(dim/2, dim/2, (dim-2)/2, paint);
        
        // Border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        canvas.drawCircle(dim/2, dim/2, (dim-2)/2, paint);
    }
    
    @Override
    public String toString() {
        return "CalendarIDContainer (name:" + mName + " id:" + mID + " color:" + Integer.toHexString(mColor) + ")";
    }
}
