/*
 * Holds the state of one calendar widget: preferences loaded for its widget ID, a CalendarProvider
 * built from the account and enabled IDs, the current event, and cached bitmaps. The constructor
 * loads preferences, creates the provider and fills its event list. Callers then set a current
 * event and ask for the next one. getLayoutFileResourceID alternates between two layouts, and on
 * non-full builds it moves to the no-animation layouts once a trial window has passed.
 */
package org.garnevex.calendar.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.format.Time;
import android.widget.Toast;

import org.garnevex.preference.PreferenceManagerCalendar;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.trial.R;

public class CalendarWidgetContentProvider {

    public static final int S_SEPARATOR_WIDTH = 2;
    public static final int S_SEPARATOR_HEIGHT = 200;

    private static final boolean DEBUG = false;
    private static final String TAG = "CalendarWidgetContentProvider";

    //for preference
    public int mUpdateInterval = 5;//update every 5 seconds
    public int mTextColor = PreferenceManagerCalendar.PREF_TEXT_COLOR_DFT;
    public int mBackgroundColor = PreferenceManagerCalendar.PREF_BG_COLOR_DFT;
    public String mAccountInfo = PreferenceManagerCalendar.PREF_ACCOUNT_DFT;
    public boolean mShowNewBackground = true;
    public String mEnabledIDInfo = "all";
    public boolean mShowDateField = true;
    public String mClickPackageName = null;

    /**
     * Must be set, for example through setFirstEventToCurrentEvent, before getNextCalendarEvent,
     * because getNextEventOf reads its mStartTime.
     */
    public CalendarEventContainer mCurrentEvent = null;//cursor for events

    private CalendarEventContainer mEmptyEvent = null;

    public Context mContext;
    public int mWidgetID;

    public boolean bNeedAnimation = false;
    /**
     * Toggled between the two variants by getLayoutFileResourceID.
     */
    private int mLayoutID = R.layout.widget_calendar_0;

    /**
     * Set only on non-full builds, to sTrialInterval minutes after construction.
     */
    private Time mInvalidTime = null;
    public static final int sTrialInterval = 10;
    private boolean mBProvideAnimation = true;
    private boolean mBPackageIsTrialVersion = false;

    private CalendarProvider mCalendarProvider;

    public CalendarWidgetContentProvider(Context c, int id){
        this.mContext = c;
        this.mWidgetID = id;

        this.mBProvideAnimation = true;
        this.mBPackageIsTrialVersion = false;

        // A widget created at 10:55 gets minute 65, and normalize(true) carries that over to 11:05
        // while ignoring the DST flag.
        if(!AppConstantDef.isFullVersion(c)){
            mInvalidTime = new Time();
            mInvalidTime.setToNow();
            //record the start time of the widget

            mInvalidTime.minute = mInvalidTime.minute + sTrialInterval;//after this time, animation will be cut off
            mInvalidTime.normalize(true);
            mBPackageIsTrialVersion = true;
        }

        // Preferences must load before the provider is built, because the provider uses
        // mAccountInfo and mEnabledIDInfo.
        this.loadPreferenceInfo();
        mCalendarProvider = new CalendarProvider(mContext, mAccountInfo, mEnabledIDInfo);
        this.mEmptyEvent = CalendarEventContainer.getEmptyEvent();

        // query Calendar list according preference setting
        this.renewCalendarList(); 
    }

    private void loadPreferenceInfo(){
        PreferenceManagerCalendar pManager = new PreferenceManagerCalendar(mContext, mWidgetID);
        mTextColor = pManager.loadTextColorFromSP();
        mBackgroundColor = pManager.loadBackgroundColorFromSP();

        mShowNewBackground = pManager.loadBackgroundStyleFromSP();
        mAccountInfo = pManager.loadAccountFromSP();
        mClickPackageName  = pManager.loadClickPackageNameFromSP();

        mEnabledIDInfo = pManager.getEnabledIDviaAccount(mAccountInfo);
        mShowDateField = pManager.getDateFieldValue();
    }

    @Override
    public String toString(){
        return "CalendarWidgetContentProvider of id:"+this.mWidgetID;
    }

    public int getLayoutFileResourceID(int mode){

        // The deadline is checked only while animation is still on. Once animation is off it stays
        // off for the life of this object, and the toggle below immediately flips the reset layout
        // to the _1 variant for modes 0 and 2.
        if(this.mBPackageIsTrialVersion && this.mBProvideAnimation){
            Time nowTime = new Time();
            nowTime.setToNow();

            if(nowTime.after(this.mInvalidTime)){
                Toast.makeText(mContext, "Calendar widget:"+this.mWidgetID+" trial time reach", Toast.LENGTH_SHORT).show();
                mBProvideAnimation = false;
                mLayoutID = R.layout.widget_calendar_no_animation_0;
            }
        }

        // modes 0 and 2 switch between the two alternate layouts
        if(this.mBProvideAnimation){
            // Any other mode returns the current layout unchanged. For example, starting from
            // widget_calendar_0, calls with modes 0, 1 and 2 return _1, _1 and _0.
            if(mode == 0||mode == 2){
                if(mLayoutID == R.layout.widget_calendar_0){
                    mLayoutID = R.layout.widget_calendar_1;
                }else{
                    mLayoutID = R.layout.widget_calendar_0;
                }
            }
        }else{
            if(mode == 0 ||mode == 2){
                if(mLayoutID == R.layout.widget_calendar_no_animation_0){
                    mLayoutID = R.layout.widget_calendar_no_animation_1;
                }else{
                    mLayoutID = R.layout.widget_calendar_no_animation_0;
                }
            }
        }

        return mLayoutID;
    }

    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    public Bitmap mSeparatorBitmap = null;

    /**
     * Drawn only on the first call, and later calls ignore w, h and color.
     */
    public Bitmap getSeparatorBitmap(int w, int h, int color){
        if(this.mSeparatorBitmap == null){
            mSeparatorBitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);

            Canvas canvas = new Canvas(mSeparatorBitmap);//BITMAP_CONFIG.ARGB_8888
            canvas.drawColor(color);//separator between two events
        }
        return mSeparatorBitmap;
    }

    /**
     * Returns a copy of src with the given alpha applied;
     * the caller should recycle src.
     * 
     * @param src
     * @param alphaLvl
     * @return
     */
    public static Bitmap applyAlphaNeedRecycle(Bitmap src, int alphaLvl){
        // An alphaLvl of 255 gives a delta of 0 and a plain copy. An alphaLvl of 64 gives a delta
        // of 191 and the colour 0xBF000000, and DST_OUT then scales each pixel's alpha by 64/255.
        int deltaAlpha = 255-alphaLvl;

        Bitmap mutableBitmap = src.copy(BITMAP_CONFIG, true);
        Canvas canvas = new Canvas(mutableBitmap); // apply transparent

        int colour = (deltaAlpha & 0xff) << 24;
        if(deltaAlpha != 0){
            canvas.drawColor(colour, PorterDuff.Mode.DST_OUT);
        }
        return mutableBitmap;
    }

    public Bitmap mBackgroundBitmap = null;
    public Bitmap getBackgroundBitmap(int color){
        // Cached, so the background style and colour are read only on the first call.
        if(this.mBackgroundBitmap == null){
            if(this.mShowNewBackground){
                int w = 100*4;
                int h = 100;
                mBackgroundBitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);

                Canvas canvas = new Canvas(mBackgroundBitmap);//BITMAP_CONFIG.ARGB_8888
                float shadowR = 2.0f;//shadow 
                float shadowDX = 0; //shadow indention on x axis
                float shadowDY = 1; //shadow indention on y axis
                float rectCornerR = 3;//rect corner's round radius

                int colorNoAlpha = (color | 0xFF000000);
                // The arithmetic shift makes the value negative for alpha 0x80 and above:
                // 0x80FFFFFF gives −128, and the 0xff mask turns 255−(−128)=383 into 127, so about
                // 128/255 alpha remains. 0xFF gives −1, which becomes 256 and then 0, so the copy
                // is left opaque.
                int alpha = color >> 24;
                Paint p = new Paint();
                p.setColor(colorNoAlpha);
                p.setShadowLayer(shadowR, shadowDX, shadowDY, Color.BLACK);
                p.setAntiAlias(true);

                // The 2-pixel inset on the right and bottom leaves room for the shadow, which has
                // radius 2 and a downward offset of 1.
                RectF rect = new RectF(0f, 0f, w-2, h-2);
                canvas.drawRoundRect(rect, rectCornerR, rectCornerR, p);
                Bitmap rst = applyAlphaNeedRecycle(mBackgroundBitmap, alpha);//apply alpha to a copy, the src is recycled below

                // The copy is made before the source is recycled, and the copy replaces the cached
                // field.
                mBackgroundBitmap.recycle();
                this.mBackgroundBitmap = rst;

            }else{
                int w = 100*4;
                int h = 100;
                mBackgroundBitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
                Canvas canvas = new Canvas(mBackgroundBitmap);//BITMAP_CONFIG.ARGB_8888
                // The plain style fills with the colour's own alpha and draws no shadow.
                canvas.drawColor(color);//set background color
            }
        }

        return mBackgroundBitmap;
    }

    public void setFirstEventToCurrentEvent(){
        if(this.mCalendarProvider.mEvents != null && this.mCalendarProvider.mEvents.size() > 0)
            this.mCurrentEvent = this.mCalendarProvider.mEvents.get(0);
        else
            this.mCurrentEvent = this.mEmptyEvent;
    }

    public CalendarEventContainer getNextCalendarEvent(){
        // Does not move mCurrentEvent, so the caller must assign the result to advance.
        return this.mCalendarProvider.getNextEventOf(this.mCurrentEvent);
    }

    /**
     * 
     * reload the event list from the calendar database
     */
    public void renewCalendarList(){
        // mCurrentEvent is not reset here and may point to an event that is no longer listed.
        // getNextEventOf still works in that case, because it compares start times.
        if(this.mCalendarProvider != null)
            this.mCalendarProvider.refreshEventList();
    }

    /**
     * The default of 5 gives 5000 ms.
     */
    public long getUpdateIntervalInMS(){
        return this.mUpdateInterval * 1000;
    }

    /**
     * Unlike the separator and background bitmaps, this creates a new bitmap on every call.
     */
    public Bitmap createEventColorBitmap(int w, int h, int color){
        Bitmap bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap); 
        canvas.drawColor(color);
        return bitmap;
    }

    public int getTouchAreaGroupID(){
        return  R.id.calendar_widget_touch_area;
    }
}
