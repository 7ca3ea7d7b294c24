/*
 * Draws the bitmaps a flip-clock widget shows: two-digit hour and minute fields, small second
 * digits, a colon separator, a date line, an AM/PM mark, a background and a recoloured settings
 * icon. The constructor runs init, which reads size resources for the chosen widget size and finds
 * font sizes that fit them. It then builds paints and paddings in that order, prerenders second
 * digits and draws the background. Getters take values from a TimeHelper and return bitmaps kept
 * in two-slot buffers, a 60-entry second array or single cached fields. Each text bitmap gets the
 * preference text alpha through applyAlphaNeedRecycle before it is returned.
 */
package org.garnevex.flip.bitmap.factory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.garnevex.preference.ClockWidgetPreferenceContainer;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;
import org.garnevex.widget.PerWidgetTypeStaticMemberContainerClock;

public class WidgetDisplayProviderClock{

    private static final String TAG = "WidgetDisplayProvider";
    private static final boolean DEBUG = false;
    
    public static final String WIDGET = "widget";
    public static final String ALPHA_ANIP = "alpha";
    public static final String SLIDE_ANIP = "slide";
    
    public static final String HOUR   = "hour";
    public static final String MINUTE = "minute";
    public static final String SUB    = "sub";
    /**
     * Slot indices for mHourBufs and mMinBufs. Lookups search both slots. A miss in a current
     * getter writes slot 1, and a miss in a previous getter writes slot 0.
     */
    private static final int M_PROVIDER_BUF_PREVIOUS_INDEX = 0;
    private static final int M_PROVIDER_BUF_CURRENT_INDEX = 1;
    
    public static final boolean SAVE_PNG_2_FILE = false;
    
    public static final boolean B_DRAW_SUB_COMP_BITMAP = false;
    
    /**
     * Pixel gaps around the text inside each bitmap. The vertical one sits above and below main
     * digits and also leaves the same gap below the text of sub digits and the separator, so all
     * three keep one bottom margin.
     */
    public static final int S_MAIN_DIGIT_HORIZONTAL_PADDING = 5;
    public static final int S_MAIN_DIGIT_VERTICAL_PADDING   = 5;
    public static final int S_SUB_DIGIT_HORIZONTAL_PADDING  = 3;
    
    public static final String SEPARATOR_STRING           = ":";
    /**
     * Sizes the date font: the date text size is the largest whose bounds for this sample fit in
     * the date width less both side margins.
     */
    public static final String DATE_SAMPLE_STRING         = "XXXXXXXXXXXXXXXXXX";
    public static final Bitmap.Config BITMAP_CONFIG       = Bitmap.Config.ARGB_8888;
    public static final Paint.Style TEXT_STYLE            = Paint.Style.FILL;
    public static final int   ALPHA_FULL                  = 100;
    /**
     * When shadows are on, each text bitmap is drawn twice, once with the small centred shadow and
     * once with the large shadow shifted down by SHADOW_Y_OFFSET.
     */
    static final float SHADOW_SMALL_RADIUS             = 1.0f;
    static final int SHADOW_SMALL_COLOUR               = 0xCC000000;
    static final float SHADOW_LARGE_RADIUS             = 3.8f;
    static final int SHADOW_LARGE_COLOUR               = 0xDD000000;
    static final float SHADOW_Y_OFFSET                 = 2.0f;
    public static final long WIDGET_UPDATE_ALARM_TRIGGER_TIME            =  50L; 
    public static final long WIDGET_ANIMATION_ALARM_TRIGGER_TIME          = 100L; 
    
    
    /**
     * Colour 0 is fully transparent, so the fill rectangles drawn with mBackgroundPaint leave each
     * new bitmap clear and only the text shows.
     */
    public static int BCOLOR = 0;
    public DebugWidgetHelper mDebugWidgetHelper = new DebugWidgetHelper();
    /**
     * Drawn by createBackgroundBitmap at mBGWidth by mBGHeight, which
     * calculateBGSizePixelsViaBitmap copies from the digit width and main text height resources.
     */
    public Bitmap mBackgroundBitmap = null;
    public int mBGWidth = 0;
    public int mBGHeight = 0;
    public final ClockWidgetPreferenceContainer mPrefContainer;
    
    // cached power manager
    public static PowerManager powermanager = null;
    
    protected Typeface mTypeface = null;
    Paint mMainTextPaint = null;
    Paint mSubTextPaint = null;
    Paint mDateTextPaint;
    Paint mBackgroundPaint = null;
    /**
     * Pixel sizes filled by calculatePixelsAndFontSize and
     * calculateYPaddingSizeForSeparatorAndSubDigits. The text sizes are the values passed to
     * Paint.setTextSize.
     */
    int mDigitWidthPixel = 0;
    int mSeparatorWidthPixel = 0;
    int mWidthPaddingPixel= 0;
    int mHeightPaddingPixel= 0;
    int mSubWidthPixel = 0;
    int mDateWidthPixel = 0;
    int mDateTopPaddingPixel = 0;
    int mDigitHeightPixel = 0;
    int mMainSingleFieldWidth = 0;
    int mMainTextSize = 0;
    int mSubTextSize = 0;
    int mDateTextSize = 0;
    int mSeparatorYPadPixel = 0;
    int mSubYPadPixel = 0;
    
    Bitmap mDateBitmap;
    public Bitmap mStaticSeparatorBitmap;
    /**
     * Indexed by second, 0 to 59. createStaticSubBitmapArray renders the multiples of 5, and the
     * second getters fill other entries on first use.
     */
    public Bitmap[] mSubBitmapArray = new Bitmap[60];
    private ProviderBitmapBuffer[] mHourBufs = null;//slot 0: previous value, slot 1: current value
    private ProviderBitmapBuffer[] mMinBufs  = null;//slot 0: previous value, slot 1: current value
    /**
     * Date string that mDateBitmap was drawn for. init resets it together with mDateBitmap, and a
     * null mDateBitmap makes the next date request draw regardless of this value.
     */
    String mPrevDS = "undefined";
    Rect mDateTextBounds = null;
    /**
     * Read once per init. A value of 90 or 270 degrees scales every text size by 9/16.
     */
    public int rotation;
    public Context mContext = null;
    
    public ActivityManager am = null;
    public String associatedLauncherPkgName = null;
    
    /**
     * The preference container must be stored before init runs, because init reads font style,
     * size, mode and colours from it.
     */
    public WidgetDisplayProviderClock(Context c, ClockWidgetPreferenceContainer pref) {
        mPrefContainer = pref;
        mContext = c;
        init(c);
    }
    
    /**
     * Resets every cached size, bound and bitmap that depends on the paints, so a later call
     * rebuilds them from the current preferences and rotation. mAMPMBitmap, mAMPMMode and
     * mTouchAreaTransparentBitmap are not reset here and keep their earlier values.
     */
    public void init(Context c) {
        
        am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        // Static, so only the first instance fetches the service and every later one shares it.
        if (powermanager == null) {
            powermanager = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
        }
        Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        rotation = display.getRotation();
        // The -1 and null values force the next createMainDigit, createSubDigitBitmap and
        // getMainDigitTextBitmapHeight calls to measure again with the new paints.
        mMainWidth  = -1;
        mMainHeight = -1;
        mSubWidth   = -1;
        mSubHeight  = -1;
        mMainBound = null;
        mSubBound = null;
        mMainTextPaint = null;
        mSubTextPaint = null;
        mBackgroundPaint = null;
        mPrevDS = "undefined";
        
        mDateBitmap = null;
        mStaticSeparatorBitmap = null;

        
        // The typeface must be set before calculatePixelsAndFontSize, because the temporary
        // measuring paints take it from this field.
        mTypeface = AppResource.getTypeface(c,mPrefContainer.mFontStyle);
        calculatePixelsAndFontSize(c);
       
        Log.i(TAG, "====== Basic init complete info dump ======");
        Log.i(TAG, "** MainTextSize: "+mMainTextSize);
        Log.i(TAG, "** SubTextSize: "+mSubTextSize);
        Log.i(TAG, "** dateTextSize:"+mDateTextSize);
        Log.i(TAG, "** AM/PM TestSize:"+mAMPMTextSize);
        Log.i(TAG, "** BiggestSizeString: "+mBiggestSizeString);
        Log.i(TAG, "====== Basic init complete info dump ======");

        // shrink text in landscape
        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
            // Multiplying before dividing keeps integer precision: 64 becomes 64*9/16 = 36. The
            // scaling runs after calculatePixelsAndFontSize has stored the sizes in AppResource,
            // so the cache holds the unscaled sizes.
            mMainTextSize = mMainTextSize * 9/16;
            mSubTextSize = mSubTextSize * 9/16;
            mDateTextSize = mDateTextSize * 9/16;
            mAMPMTextSize = mAMPMTextSize * 9/16;
            
        }
        // Paints need the final sizes. The padding step measures with these paints, and
        // createStaticSubBitmapArray needs mSubYPadPixel, so the order of these calls matters.
        initMainTextPaint(mMainTextSize);
        initSubTextPaint(mSubTextSize);
        initDateTextPaint(mDateTextSize);
        initAMPMTextPaint(mAMPMTextSize);
        initBGPaint();
        calculateYPaddingSizeForSeparatorAndSubDigits();
        createStaticSubBitmapArray();
        
        // init provider double buffer
        mHourBufs = new ProviderBitmapBuffer[2];
        mMinBufs  = new ProviderBitmapBuffer[2];
        // Each buffer starts with value -1. The previous getters map -1 to 23 or 59 before looking
        // up, so no lookup matches an empty slot and the first call for any value renders it.
        for (int i = 0; i < 2; i++) {
            mHourBufs[i] = new ProviderBitmapBuffer();
            mMinBufs[i] = new ProviderBitmapBuffer();
        }
        
        // The background size must be set before createBackgroundBitmap reads mBGWidth and
        // mBGHeight.
        calculateBGSizePixelsViaBitmap();
        createBackgroundBitmap(mBGWidth, mBGHeight);
        // Recolours the settings icon with the current text colour and alpha, so it is rebuilt on
        // every init.
        createConfigIconBitmap();
      
    }
    
    /**
     * Renders a bitmap for any value without the hour, minute or second caches, so each call
     * returns a new bitmap.
     */
    public class DebugWidgetHelper{
        
        public Bitmap getSubDigitBitmap(int value){
            // Seconds use the two-digit form, so 7 becomes "07".
            return createSubDigitBitmap(int2TwoDigitString(value));
        }
        
        public Bitmap getHourDigitBitmap(int value){
            // Hours are not padded, so 9 gives the narrower single-digit wrap bitmap.
            return createMainDigitWrapBitmap(int2String(value));
        }
        
        public Bitmap getMinuteDigitBitmap(int value){
            return createMainDigitBitmap(int2TwoDigitString(value));
        }
    }
    
    /**
     * Fills the whole bitmap with bgRGB, or, when the rounded style is chosen, draws a shadowed
     * rounded rectangle in it. Either way the result then takes the bgA alpha through
     * applyAlphaNeedRecycle.
     */
    public void createBackgroundBitmap(int width,int height) {
        
        if(mPrefContainer.mShowRoundBackgroundWithShadow)
        {
            float shadowRadius = 2f;
            float shadowDX =0f;
            float shadowDY =1f;
            int shadowColor = 0xFF000000;
            
            float roundRadius = 5f;
            int rectWidthHeightSavePadding =2;
            
            mBackgroundBitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
            Canvas c = new Canvas(mBackgroundBitmap);
            Paint p = new Paint();
            p.setColor(mPrefContainer.bgRGB);
            p.setAntiAlias(true);
            p.setShadowLayer(shadowRadius,shadowDX,shadowDY,shadowColor);
            // The rectangle stops 2 pixels short of the right and bottom edges, which leaves room
            // for the shadow shifted 1 pixel down.
            RectF rect = new RectF(0,0,width-rectWidthHeightSavePadding, height-rectWidthHeightSavePadding);
            c.drawRoundRect(rect, roundRadius, roundRadius, p);
            
            // The alpha is applied to a copy, and the drawn original is recycled at once, so only
            // the copy is kept in mBackgroundBitmap.
            Bitmap rst = applyAlphaNeedRecycle(mBackgroundBitmap, mPrefContainer.bgA);
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = rst;
            
        } else {
            
            mBackgroundBitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
            Canvas c = new Canvas(mBackgroundBitmap);
            c.drawColor(mPrefContainer.bgRGB);
            Bitmap rst = applyAlphaNeedRecycle(mBackgroundBitmap, mPrefContainer.bgA);
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = rst;
        }
    }
    
    public void calculateBGSizePixelsViaBitmap() {
        // The background takes its size straight from the width and height resources, not from any
        // measured text.
        mBGWidth = mDigitWidthPixel;
        mBGHeight = mDigitHeightPixel;
        Log.i(TAG,"calculateBGSizePixelsViaBitmap w:"+mDigitWidthPixel+" h:"+mDigitHeightPixel);
    }
    public Bitmap mTouchAreaTransparentBitmap = null;
    
    
    public Bitmap getTouchAreaBitmap(){    
        
        // Created once per instance and not cleared by init, so it keeps the size from the first
        // call: mDigitHeightPixel wide and 10 pixels taller, fully transparent.
        if(mTouchAreaTransparentBitmap == null){
            
            mTouchAreaTransparentBitmap = Bitmap.createBitmap(mDigitHeightPixel, mDigitHeightPixel+10, BITMAP_CONFIG);
            Canvas c = new Canvas(mTouchAreaTransparentBitmap);
            c.drawColor(0x00000000);
        }
        
        return mTouchAreaTransparentBitmap;
    }
    
    /**
     * Reads the dimension resources for the chosen widget size and derives the width of one main
     * field. It then takes the main and sub font sizes from the AppResource cache, or fits and
     * stores them when none is cached, and fits the date and AM/PM sizes anew.
     */
    public void calculatePixelsAndFontSize(Context c) {
        int id_width_margin;
        int id_height_margin;
        int id_width_separator;
        int id_date_margin_top;
        int id_width;
        int id_width_sub;
        int id_width_date;
        int id_height_main;
        int id_width_ampm;
        
        // The margin resources are the same for both sizes, and only the other seven depend on the
        // widget size.
        if (mPrefContainer.mWidgetSize == AppConstantDef.SIZE_SMALL) {
            id_width_margin      = R.dimen.flip_widget_margin_width;
            id_height_margin     = R.dimen.flip_widget_margin_height;
            id_width_separator   = R.dimen.flip_widget_width_separator_small;
            id_date_margin_top   = R.dimen.flip_widget_date_margin_top_small;
            id_width             = R.dimen.flip_widget_width_small;
            id_width_sub         = R.dimen.flip_widget_width_sub_small;
            id_width_date        = R.dimen.flip_widget_width_date_small;
            id_height_main       = R.dimen.flip_widget_main_text_height_small;
            id_width_ampm        = R.dimen.flip_widget_width_ampm_small;
        } else {
            id_width_margin      = R.dimen.flip_widget_margin_width;
            id_height_margin     = R.dimen.flip_widget_margin_height;
            id_width_separator   = R.dimen.flip_widget_width_separator_big;
            id_date_margin_top   = R.dimen.flip_widget_date_margin_top_big;
            id_width             = R.dimen.flip_widget_width_big;
            id_width_sub         = R.dimen.flip_widget_width_sub_big;
            id_width_date        = R.dimen.flip_widget_width_date_big;
            id_height_main       = R.dimen.flip_widget_main_text_height_big;
            id_width_ampm        = R.dimen.flip_widget_width_ampm_big;
        }
        
        mWidthPaddingPixel      = c.getResources().getDimensionPixelSize(id_width_margin);
        mHeightPaddingPixel      = c.getResources().getDimensionPixelSize(id_height_margin);
        mSeparatorWidthPixel    = c.getResources().getDimensionPixelSize(id_width_separator);
        mDateTopPaddingPixel    = c.getResources().getDimensionPixelSize(id_date_margin_top);
        mDigitWidthPixel        = c.getResources().getDimensionPixelSize(id_width);
        // getDimensionPixelOffset truncates the converted value, while getDimensionPixelSize, used
        // for the other sizes, rounds it and gives at least 1 pixel for a nonzero size.
        mDigitHeightPixel       = c.getResources().getDimensionPixelOffset(id_height_main);
        mSubWidthPixel          = c.getResources().getDimensionPixelSize(id_width_sub);
        mDateWidthPixel        = c.getResources().getDimensionPixelSize(id_width_date);
        mAMPMWidthPixel        = c.getResources().getDimensionPixelSize(id_width_ampm);
        // Width left for one two-digit field: the widget width minus both margins, the sub area,
        // the separator and, in 12-hour mode, the AM/PM area, split between hour and minute. For
        // example 300 - 2*10 - 40 - 20 = 220 gives 110, and with a 30-pixel AM/PM area 190 gives
        // 95.
        if(mPrefContainer.mBMode24H)
            mMainSingleFieldWidth = (mDigitWidthPixel - (mWidthPaddingPixel * 2) - mSubWidthPixel - mSeparatorWidthPixel) / 2;
        else
            mMainSingleFieldWidth = (mDigitWidthPixel - (mWidthPaddingPixel * 2) - mSubWidthPixel - mSeparatorWidthPixel - mAMPMWidthPixel) / 2;
        
        // Font sizes are cached by widget size, field (main or sub) and font style. A value <= 0
        // means nothing is cached yet, so the size is measured and stored.
        mMainTextSize = AppResource.getWidgetFontSize(mContext, mPrefContainer.mWidgetSize, AppResource.FIELD_MAIN, mPrefContainer.mFontStyle);
        // On a miss, the main size is fitted to the field width and the main text height.
        // mBiggestSizeString from that fit is stored next to the size, so a later hit reads both
        // back and sizes bitmaps exactly as on the first run.
        if(mMainTextSize <= 0){
            mMainTextSize = calculateFontSizeAdv(mMainSingleFieldWidth, mDigitHeightPixel, SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET);
            AppResource.setWidgetFontSize(mContext, mPrefContainer.mWidgetSize, AppResource.FIELD_MAIN, mPrefContainer.mFontStyle, mMainTextSize);
            AppResource.setBiggestSizeString(mContext, mBiggestSizeString, mPrefContainer.mFontStyle);
            
        } else {
            mBiggestSizeString = AppResource.getBiggestSizeString(mContext, mPrefContainer.mFontStyle);
        }
        
        mSubTextSize = AppResource.getWidgetFontSize(mContext, mPrefContainer.mWidgetSize, AppResource.FIELD_SUB, mPrefContainer.mFontStyle);
        // The sub size is fitted by width only, since a height of -1 skips the height check. On a
        // miss, calculateFontSizeAdv runs again and sets mBiggestSizeString to the widest pair at
        // this measurement, and that value is not written back to the cache.
        if(mSubTextSize  <= 0){
            mSubTextSize = calculateFontSizeAdv(mSubWidthPixel, -1, 1, 0, 0);
            AppResource.setWidgetFontSize(mContext, mPrefContainer.mWidgetSize, AppResource.FIELD_SUB, mPrefContainer.mFontStyle, mSubTextSize);
        }
        // The date size is not cached. It is measured on every init from the date width less a
        // margin on each side.
        mDateTextSize = calculateFontSizeBasedOnWidth(mDateWidthPixel-2*mWidthPaddingPixel, DATE_SAMPLE_STRING, 1, 0, 0);
        
        // Only 12-hour mode measures an AM/PM size. In 24-hour mode mAMPMTextSize keeps its
        // earlier value, which is -1 on a first init.
        if( !mPrefContainer.mBMode24H)
            mAMPMTextSize = calculateFontSizeBasedOnWidth(mAMPMWidthPixel - S_AMPM_RIGHT_PADDING, mBiggestSizeString, 1, 0, 0);
    }
    
    /**
     * Renders 00, 05, 10 up to 55, twelve bitmaps, and sets every other entry to null. It needs
     * mSubTextPaint and mSubYPadPixel, so it runs after the padding step.
     */
    public void createStaticSubBitmapArray(){
        for(int i=0; i<60; i++){
            if(i%5 == 0){    
                String si;
                // Zero-pads single digits as int2TwoDigitString does, so 5 becomes "05".
                if(i >= 10)
                    si = i+"";
                else
                    si ="0"+i;
                mSubBitmapArray[i] = createSubDigitBitmap(si);
                
            } else {
                mSubBitmapArray[i] = null;
            }
        }
    }

    public void initBGPaint() {
        // BCOLOR is static and read here, so a change to it reaches each instance on its next
        // init.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(BCOLOR);
    }

    public void initMainTextPaint(int textSize) {
        mMainTextPaint = new Paint();
        mMainTextPaint.setStyle(TEXT_STYLE);
        mMainTextPaint.setTextSize(textSize);
        mMainTextPaint.setTypeface(mTypeface);
        mMainTextPaint.setColor(mPrefContainer.textRGB);
        mMainTextPaint.setAntiAlias(true);
        // The small shadow set here stays on the paint until a draw method changes it. Each draw
        // method sets its own shadows before drawing when shadows are on.
        if(mPrefContainer.mBShadow)
            mMainTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
    }
    
    public void initSubTextPaint(int textSize){
        
        mSubTextPaint = new Paint();
        mSubTextPaint.setStyle(TEXT_STYLE);
        mSubTextPaint.setTextSize(textSize);
        mSubTextPaint.setTypeface(mTypeface);
        mSubTextPaint.setColor(mPrefContainer.textRGB);
        mSubTextPaint.setAntiAlias(true);
        if(mPrefContainer.mBShadow)
            mSubTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
    }
    
    public void initDateTextPaint(int textSize){
        
        mDateTextPaint = new Paint();
        mDateTextPaint.setStyle(TEXT_STYLE);
        mDateTextPaint.setTextSize(textSize);
        mDateTextPaint.setTypeface(mTypeface);
        mDateTextPaint.setColor(mPrefContainer.textRGB);
        mDateTextPaint.setAntiAlias(true);
        if(mPrefContainer.mBShadow)
            mDateTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
    }
    
    public void initAMPMTextPaint(int textSize){
        
        mAMPMTextPaint = new Paint();
        mAMPMTextPaint.setStyle(TEXT_STYLE);
        mAMPMTextPaint.setTextSize(textSize);
        mAMPMTextPaint.setTypeface(mTypeface);
        mAMPMTextPaint.setColor(mPrefContainer.textRGB);
        mAMPMTextPaint.setAntiAlias(true);
        if(mPrefContainer.mBShadow)
            mAMPMTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
    }

    /**
     * Paddings that line separator and sub text up with main digits of height H. The separator pad
     * is H - 5 - colon height - 5. For H 80 and a 40-pixel colon the pad is 30, so
     * createSeparatorBitmap makes a 75-pixel bitmap with the colon from 30 to 70, leaving 5 below
     * as main digits do. With 20-pixel sub text the sub pad is 80 - 10 - 20 = 50.
     */
    public void calculateYPaddingSizeForSeparatorAndSubDigits() {
        int height = getMainDigitTextBitmapHeight();
        Rect sepRect = getMainSeparatorTextBounds(); 
        mSeparatorYPadPixel = (height - S_MAIN_DIGIT_VERTICAL_PADDING);
        mSeparatorYPadPixel = mSeparatorYPadPixel - (sepRect.bottom - sepRect.top);
        mSeparatorYPadPixel = mSeparatorYPadPixel - S_MAIN_DIGIT_VERTICAL_PADDING;
        
        Rect subRect = getSubTextBounds(mBiggestSizeString);
        // createSubDigitBitmap adds both vertical paddings back, so every sub bitmap ends up
        // exactly as tall as a main digit bitmap, with its text at the bottom.
        mSubYPadPixel = (height - 2 * S_MAIN_DIGIT_VERTICAL_PADDING);
        mSubYPadPixel = mSubYPadPixel - (subRect.bottom - subRect.top);
        
    }

    /**
     * Fits each pair "00" through "88" into the width, since the loop stops before 9. It keeps the
     * smallest size and records the pair that forced it in mBiggestSizeString, which later sizes
     * every main and sub bitmap. For example, if "00" fits at 60 but "44" only at 55, the result
     * is 55 and "44".
     */
    public int calculateFontSizeAdv(int viewWidthPixel,int viewHeightPixel,float sds, float sdx, float sdy){
        int minTextSize = 999;

        for(int i=0; i<9; i++){
            int rst = calculateFontSizeBasedOnWidth(viewWidthPixel, ""+i+i, sds,sdx,sdy);
            if(minTextSize > rst){
                minTextSize = rst;
                mBiggestSizeString = ""+i+i;
            }
            
        }
        
        // Height limits the size only when it is positive, and the result is the smaller of the
        // two limits.
        if (viewHeightPixel>0) {// dynamic calculation height
            int textSizeBasedOnHeight = calculateFontSizeBasedOnHeight(viewHeightPixel, mBiggestSizeString, sds, sdx, sdy);    
            if(textSizeBasedOnHeight < minTextSize)
            {
                Log.e(TAG, "calculate text size based on height -> overflow..");
                minTextSize = textSizeBasedOnHeight;
            }
            
        }
        
        return minTextSize;
    }
    
    /**
     * use height to limit text size
     * @param viewHeightPixel
     * @return largest text size whose bounds fit into viewHeightPixel
     */
    public int calculateFontSizeBasedOnHeight(int viewHeightPixel,String text, float sds, float sdx, float sdy){
        
        // Linear search upward from size 1, with one measurement per step, until the bounds grow
        // taller than the limit, then one step back. If text at size 1 is already too tall the
        // result is 0, and a result of 119 costs 120 measurements.
        Paint p = new Paint();
        p.setTypeface(mTypeface);
        int textSize = 1;
        p.setTextSize(textSize);
        
        Rect bound = getDigitTextBoundsByPaint(p,text);
        int height = bound.bottom - bound.top;
        
        while(height<=viewHeightPixel){
            textSize += 1;
            p.setTextSize(textSize);
            bound = getDigitTextBoundsByPaint(p,text);
            height = bound.bottom - bound.top;
            
        }
        
        return textSize-1;
    }
    
    /**
     * use width to limit text size
     * @param viewWidthPixel
     * @return largest text size whose bounds fit into viewWidthPixel
     */
    public int calculateFontSizeBasedOnWidth(int viewWidthPixel,String text, float sds, float sdx, float sdy) {
        
        // Same search as the height version but on width. With a limit of 110, if size 58 is the
        // first whose bounds are wider than 110, the loop stops at 58 and returns 57.
        Paint p = new Paint();
        p.setTypeface(mTypeface);
        int textSize = 1;
        p.setTextSize(textSize);
        
        Rect bound = getDigitTextBoundsByPaint(p,text);
        
        int width = bound.right - bound.left;
        
        while(width<=viewWidthPixel){
           
            textSize += 1;
            p.setTextSize(textSize);
            bound = getDigitTextBoundsByPaint(p,text);
            width = bound.right - bound.left;
            
        }
        
        return textSize-1;
    }
    
        
    private Bitmap createStaticDateBitmap(String sa) {
        
        // The returned Rect is shared with getDateTextBounds, so its values are read into locals
        // before anything else measures a date.
        Rect _bounds = getDateTextBounds(sa);
        int textHeight = _bounds.height();
        int textWidth = _bounds.width();

        // all bitmap should respect WidgetPaddingPixel left and right side
        int bitmapWidth      = 2 * mWidthPaddingPixel + textWidth + S_MAIN_DIGIT_HORIZONTAL_PADDING;
        int bitmapHeight     = textHeight + mDateTopPaddingPixel;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, BITMAP_CONFIG);
        Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, bitmapWidth, bitmapHeight, mBackgroundPaint);  
        
        
        if (sa != null) {
            // With shadows on, the first pass uses the small shadow and the final pass the large
            // one, which the paint then keeps until its next reset.
            if(mPrefContainer.mBShadow){
                mDateTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
                c.drawText(sa, 0 - _bounds.left + mWidthPaddingPixel + S_MAIN_DIGIT_HORIZONTAL_PADDING,mDateTopPaddingPixel - _bounds.top,mDateTextPaint);
                mDateTextPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
            }else {
                 mDateTextPaint.clearShadowLayer();
            }
            c.drawText(sa, 0 - _bounds.left + mWidthPaddingPixel + S_MAIN_DIGIT_HORIZONTAL_PADDING,mDateTopPaddingPixel - _bounds.top,mDateTextPaint);
        }
        
        // Text alpha is applied to a copy, and the drawn original is recycled.
        Bitmap rst = applyAlphaNeedRecycle(bitmap, mPrefContainer.textA);
        bitmap.recycle();
        
        return rst;
    }

    /**
     * Measured once from mBiggestSizeString and reset by init, so every sub bitmap has the same
     * size whatever digits it shows.
     */
    private int mSubWidth = -1;
    private int mSubHeight = -1;
    private Rect mSubBound = null;
    
    /**
     * make Sub digit Bitmap.(two digit in one slot)<br>
     * we need a left and right padding space <br>
     * @param sa digit with two bit<br>
     * @return Bitmap
     */
    public Bitmap createSubDigitBitmap(String sa){
        
        if(mSubWidth < 0 || mSubHeight < 0 || mSubBound == null){
            
            mSubBound = getSubTextBounds(mBiggestSizeString);
            int textHeight = mSubBound.height();
            int textWidth = mSubBound.width();
            
            mSubWidth = textWidth + 2 * S_SUB_DIGIT_HORIZONTAL_PADDING;
            // The height is H in total: the pad, the vertical padding, the text and the vertical
            // padding again.
            mSubHeight = mSubYPadPixel + S_MAIN_DIGIT_VERTICAL_PADDING +  textHeight + S_MAIN_DIGIT_VERTICAL_PADDING;
        }
        
        Bitmap bitmap = Bitmap.createBitmap(mSubWidth, mSubHeight, BITMAP_CONFIG);
        Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, mSubWidth, mSubHeight, mBackgroundPaint);
        
        
        
        if (sa != null) {
            if(mPrefContainer.mBShadow){
                mSubTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
                // x puts the widest pair's ink HPAD from the left edge. y uses the widest pair's
                // top so that every digit pair shares one baseline, with the text top at
                // mSubYPadPixel + 5.
                c.drawText(sa, 0 - mSubBound.left + S_SUB_DIGIT_HORIZONTAL_PADDING,0 - mSubBound.top + (mSubYPadPixel + S_MAIN_DIGIT_VERTICAL_PADDING) ,mSubTextPaint);
                mSubTextPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
            } else {
                mSubTextPaint.clearShadowLayer();
            }
            c.drawText(sa, 0 - mSubBound.left + S_SUB_DIGIT_HORIZONTAL_PADDING,0 - mSubBound.top + (mSubYPadPixel + S_MAIN_DIGIT_VERTICAL_PADDING),mSubTextPaint);
        }
        
        Bitmap rst = applyAlphaNeedRecycle(bitmap, mPrefContainer.textA);
        bitmap.recycle();
        
        return rst;
    }
    
    /**
     * The width comes from the separator resource, and the colon is centred in it: with 20 pixels
     * and a 6-pixel colon, x_start is 7. The height ends 5 pixels below the colon, as computed in
     * calculateYPaddingSizeForSeparatorAndSubDigits.
     */
    public Bitmap createSeparatorBitmap(){
        
        Rect bounds = new Rect();
        mMainTextPaint.getTextBounds(SEPARATOR_STRING, 0, SEPARATOR_STRING.length(), bounds);
        int textHeight = bounds.height();
        int textWidth  = bounds.width();
        // separator bitmap should respect WidgetPaddingPixel not in the left or right side
        int width      = mSeparatorWidthPixel;
        int height     = textHeight + S_MAIN_DIGIT_VERTICAL_PADDING +  mSeparatorYPadPixel;
        Bitmap bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, width, height, mBackgroundPaint);
        
        int x_start = (mSeparatorWidthPixel - textWidth) / 2;
        
        if(mPrefContainer.mBShadow){
            mMainTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
            c.drawText(SEPARATOR_STRING, 0 - bounds.left + x_start,0 - bounds.top + mSeparatorYPadPixel,mMainTextPaint);
            mMainTextPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
        }else {
            mMainTextPaint.clearShadowLayer();
        }
        c.drawText(SEPARATOR_STRING, 0 - bounds.left + x_start ,0 - bounds.top + mSeparatorYPadPixel ,mMainTextPaint);
        
        Bitmap rst = applyAlphaNeedRecycle(bitmap, mPrefContainer.textA);
        bitmap.recycle();
        
        return rst;
        
    }
    
    public Bitmap getSeparatorBitmap(){
        // Built on first request and kept until init clears it.
        if(mStaticSeparatorBitmap == null)
            mStaticSeparatorBitmap = createSeparatorBitmap();
            
        return mStaticSeparatorBitmap;
    }
    
    /**
     * Centres the string's ink in the area. An area of 100 and text 60 wide give 20, and
     * subtracting bound.left turns that into a drawing x.
     */
    private int getMainDigitLeftPadding(String input,int mainDigitAreaWidth){
        Rect bound = getMainDigitTextBounds(input);
        int width = bound.width();
        int result = (mainDigitAreaWidth - width) / 2;
        return result + ( 0 - bound.left);
    }
    
    /**
     * Size of a two-digit main bitmap, measured once from mBiggestSizeString and reset by init.
     * "00" serves until a fit or a cache read replaces mBiggestSizeString.
     */
    private int mMainWidth = -1;
    private int mMainHeight = -1;
    private Rect mMainBound = null;
    private String mBiggestSizeString = "00";
    
    public Bitmap createMainDigitWrapBitmap(String sa) {
        
        // The length is read before the null check, so sa must not be null here.
        int strlen = sa.length();
        
        // Height and vertical placement match createMainDigitBitmap, so hour and minute bitmaps
        // line up, and only the width depends on the string.
        if(mMainWidth < 0 || mMainHeight < 0 || mMainBound == null){
            mMainBound = getMainDigitTextBounds(mBiggestSizeString);
            int textHeight = mMainBound.height();
            int textWidth = mMainBound.width();
            
            mMainWidth = textWidth + 2 * S_MAIN_DIGIT_HORIZONTAL_PADDING;
            mMainHeight = textHeight + S_MAIN_DIGIT_VERTICAL_PADDING * 2;
        }
        
        // a single-digit hour gets half the width of a two-digit field
        int width = mMainWidth/(2/strlen);
        Bitmap bitmap = Bitmap.createBitmap(width, mMainHeight, BITMAP_CONFIG);
        Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, width, mMainHeight, mBackgroundPaint);
        
        
        
        if (sa != null) {
            // With shadows on, the large offset shadow pass is drawn first and the small shadow
            // pass on top.
            if(mPrefContainer.mBShadow){
                mMainTextPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
                c.drawText(sa, 0 - mMainBound.left + getMainDigitLeftPadding(sa, width),0 - mMainBound.top + S_MAIN_DIGIT_VERTICAL_PADDING, mMainTextPaint);
                c.save(Canvas.CLIP_SAVE_FLAG);
                mMainTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
            }else {
                mMainTextPaint.clearShadowLayer();
            }
          c.drawText(sa, 0 - mMainBound.left + getMainDigitLeftPadding(sa, width),0 - mMainBound.top + S_MAIN_DIGIT_VERTICAL_PADDING, mMainTextPaint);
        }
        
        Bitmap rst = applyAlphaNeedRecycle(bitmap, mPrefContainer.textA);
        bitmap.recycle();
        
        return rst;
    }
    
    /**
     * The width is fixed for two-digit minute strings. The text is centred in it and shares one
     * baseline taken from the widest pair.
     */
    public Bitmap createMainDigitBitmap(String sa) {
        
        if(mMainWidth < 0 || mMainHeight < 0 || mMainBound == null){
            mMainBound = getMainDigitTextBounds(mBiggestSizeString);
            int textHeight = mMainBound.height();
            int textWidth = mMainBound.width();
            
            mMainWidth = textWidth + 2 * S_MAIN_DIGIT_HORIZONTAL_PADDING;
            mMainHeight = textHeight + S_MAIN_DIGIT_VERTICAL_PADDING * 2;
        }
        
        Bitmap bitmap = Bitmap.createBitmap(mMainWidth, mMainHeight, BITMAP_CONFIG);
        Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, mMainWidth, mMainHeight, mBackgroundPaint);
        
        if (sa != null) {
            // set shadow layer
            if(mPrefContainer.mBShadow){
                mMainTextPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
                c.drawText(sa, 0 - mMainBound.left + getMainDigitLeftPadding(sa, mMainWidth),0 - mMainBound.top + S_MAIN_DIGIT_VERTICAL_PADDING, mMainTextPaint);
                c.save(Canvas.CLIP_SAVE_FLAG);
                mMainTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
            }else {
                mMainTextPaint.clearShadowLayer();
            }
            c.drawText(sa, 0 - mMainBound.left + getMainDigitLeftPadding(sa, mMainWidth),0 - mMainBound.top + S_MAIN_DIGIT_VERTICAL_PADDING, mMainTextPaint);
        }
        
        Bitmap rst = applyAlphaNeedRecycle(bitmap, mPrefContainer.textA);
        bitmap.recycle();
        
        return rst;
    }
    
    public int getMainDigitTextBitmapHeight() {
        // Uses the same formula as the create methods but caches only mMainHeight, so those
        // methods still measure width and bounds on first use. Bounds 70 tall give 80.
        if (mMainHeight < 0) {
            mMainHeight = getMainDigitTextBounds(mBiggestSizeString).bottom - getMainDigitTextBounds(mBiggestSizeString).top + S_MAIN_DIGIT_VERTICAL_PADDING * 2;
        }
        return mMainHeight;
    }
    
  
    
    /**
     * Hour text: 9 gives "9" and 12 gives "12", which decides the wrap bitmap width.
     */
    private String int2String(int i) {

        return i+"";
    }
    
    private String int2TwoDigitString(int i) {
        // Pads 0 to 9 with a leading zero, so 7 becomes "07"; values from 10 up stay as they are.
        return ((i<10?"0":"")+i);
    }
    
    /**
     * One cached rendering. A value of -1 with a null bitmap marks an empty slot.
     */
    class ProviderBitmapBuffer{
        int mValue;
        Bitmap mBitmap;
        
        ProviderBitmapBuffer(){
            mValue = -1;
            mBitmap = null;
        }
    }

    public Bitmap getCurrentHourStaticBitmap(PerWidgetTypeStaticMemberContainerClock.TimeHelper timeHelper) {
        
        int h = timeHelper.mTime.hour;
        // 12-hour mode folds hours 13..23, e.g. 13 becomes 1 and 23 becomes 11, and shows hour 0
        // as 12.
        if (!mPrefContainer.mBMode24H && h > 12) {
            h -= 12;
        } else if (!mPrefContainer.mBMode24H && h == 0) {
            h = 12;
        }
        
        for(int i=0; i<2; i++){
            if(mHourBufs[i].mValue == h && mHourBufs[i].mBitmap != null){
                return mHourBufs[i].mBitmap;
            }
        }
        
        // replace previous non-current version
        mHourBufs[M_PROVIDER_BUF_CURRENT_INDEX].mValue = h;
        mHourBufs[M_PROVIDER_BUF_CURRENT_INDEX].mBitmap = createMainDigitWrapBitmap(int2String(h));
        return mHourBufs[M_PROVIDER_BUF_CURRENT_INDEX].mBitmap;
    }

    public Bitmap getPreviousHourStaticBitmap(PerWidgetTypeStaticMemberContainerClock.TimeHelper timeHelper) {

        // Reads mPrevHour from the TimeHelper and, on a miss, renders into slot 0 without touching
        // the current slot.
        int ph = timeHelper.mPrevHour;
        // -1 is read as the hour before midnight. In 12-hour mode it then folds to 11, and 0 to 12.
        if(ph == -1)
            ph = 23;
            
        if (!mPrefContainer.mBMode24H && ph > 12) {
            ph -= 12;
        } else if (!mPrefContainer.mBMode24H && ph == 0) {
            ph = 12;
        }
        
        for(int i=0; i<2; i++){
            if(mHourBufs[i].mValue == ph && mHourBufs[i].mBitmap != null){
                return mHourBufs[i].mBitmap;
            }
        }

        mHourBufs[M_PROVIDER_BUF_PREVIOUS_INDEX].mValue = ph;
        mHourBufs[M_PROVIDER_BUF_PREVIOUS_INDEX].mBitmap = createMainDigitWrapBitmap(int2String(ph));
        return mHourBufs[M_PROVIDER_BUF_PREVIOUS_INDEX].mBitmap;
    }

    public Bitmap getCurrentMinuteStaticBitmap(PerWidgetTypeStaticMemberContainerClock.TimeHelper timeHelper) {
        
        // Same two-slot scheme as hours, but each minute uses the fixed-width two-digit bitmap, so
        // minute 7 is drawn as "07".
        int m = timeHelper.mTime.minute;
        for(int i=0; i<2; i++){
            if(mMinBufs[i].mValue == m && mMinBufs[i].mBitmap != null){
                return mMinBufs[i].mBitmap;
            }
        }
        
        mMinBufs[M_PROVIDER_BUF_CURRENT_INDEX].mValue = m;
        mMinBufs[M_PROVIDER_BUF_CURRENT_INDEX].mBitmap = createMainDigitBitmap(int2TwoDigitString(m));
        return mMinBufs[M_PROVIDER_BUF_CURRENT_INDEX].mBitmap;
    }

    public Bitmap getPreviousMinuteStaticBitmap(PerWidgetTypeStaticMemberContainerClock.TimeHelper timeHelper) {
     
        int pm = timeHelper.mPrevMin;
        // -1 is read as the minute before the hour turns, 59.
        if(pm == -1)
            pm = 59;
        
        for(int i=0; i<2; i++){
            if(mMinBufs[i].mValue == pm && mMinBufs[i].mBitmap != null){
                return mMinBufs[i].mBitmap;
            }
        }
        
        mMinBufs[M_PROVIDER_BUF_PREVIOUS_INDEX].mValue = pm;
        mMinBufs[M_PROVIDER_BUF_PREVIOUS_INDEX].mBitmap = createMainDigitBitmap(int2TwoDigitString(pm));
        return mMinBufs[M_PROVIDER_BUF_PREVIOUS_INDEX].mBitmap;
    }


    public Bitmap getCurrentSecondStaticBitmap(PerWidgetTypeStaticMemberContainerClock.TimeHelper timeHelper){
        int s = timeHelper.mTime.second;
        // Snaps down to the update frequency: second 37 becomes 35 with frequency 5, and 30 with
        // 10. The index stays within 0 to 59, and a frequency of 0 throws ArithmeticException.
        s -= (s % mPrefContainer.mFreq);

        // Entries that are not multiples of 5 are rendered on first use and kept. With frequency
        // 3, second 36 is drawn once and reused.
        if(mSubBitmapArray[s] == null)
            mSubBitmapArray[s] = createSubDigitBitmap(int2TwoDigitString(s));
            
        return mSubBitmapArray[s];
    }
    
    public Bitmap getPreviousSecondStaticBitmap(PerWidgetTypeStaticMemberContainerClock.TimeHelper timeHelper){
        
        int ps = timeHelper.mPrevSec;
        // snap to the update frequency; floorMod snaps -1 down too, e.g. to -5 with mFreq 5,
        // which becomes 55 here.
        ps -= Math.floorMod(ps, mPrefContainer.mFreq);
        if(ps < 0)// means -1
            ps+=60;
        
        if(mSubBitmapArray[ps] == null)
            mSubBitmapArray[ps] = createSubDigitBitmap(int2TwoDigitString(ps));
            
        return mSubBitmapArray[ps];
    }
    
    private String getCurrentDateString() {

        // The format preference is parsed as an int, and a non-numeric value throws
        // NumberFormatException. Format 1 and any unknown number both give day, full month name
        // and year.
        int val = Integer.parseInt(mPrefContainer.mDateFormat);

        // Time gives month 0 to 11 and weekDay 0 to 6 starting at Sunday, and these index the
        // AppResource name arrays directly.
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        int month = now.month;
        int monthDay = now.monthDay;
        int weekDay = now.weekDay;
        
        String rst = "";
        switch (val) {
            case 1:
                rst = monthDay+" "+AppResource.monthStrFullArray[month]+" "+year;
                break;
            case 2:
                rst = year+" "+AppResource.monthStrFullArray[month]+" "+monthDay;
                break;
            case 3:
                rst = AppResource.weekDayStrFullArray[weekDay]+", "+AppResource.monthStrArray[month]+" "+monthDay;
                break;
            case 4:
                rst = AppResource.monthStrArray[month]+" "+monthDay+", "+AppResource.weekDayStrFullArray[weekDay];
                break;
            default:
                rst = monthDay+" "+AppResource.monthStrFullArray[month]+" "+year;
                break;
        }
        
        return rst;
        
    }

    public Bitmap getCurrentDateStaticBitmap() {
        String dateStr = getCurrentDateString();
        // Redraws only when the formatted text changes, such as at midnight or after the date
        // format preference changes.
        if (mDateBitmap == null || !(mPrevDS.equals(dateStr))) {
            mDateBitmap = createStaticDateBitmap(dateStr);
            mPrevDS = dateStr;
        }
        
        return mDateBitmap;

    }
    
    
    public Rect getMainSeparatorTextBounds() {
        Rect r = new Rect();
        // Measures the colon with the main paint, so its height follows the main text size.
        mMainTextPaint.getTextBounds(SEPARATOR_STRING, 0, SEPARATOR_STRING.length(), r);
        return r;
    }
    
    public Rect getSubTextBounds(String input) {
        Rect bounds = new Rect();
        mSubTextPaint.getTextBounds(input, 0, input.length(), bounds);
        return bounds;
    }
    
    public Rect getDateTextBounds(String str) {
        // The Rect is made once and measured anew for each date string, so a longer date is not
        // clipped.
        if(mDateTextBounds == null){
            mDateTextBounds = new Rect();
        }
        // The same Rect comes back from every call, so a caller must read it before the next date
        // measurement.
        mDateTextPaint.getTextBounds(str, 0, str.length(), mDateTextBounds);
        return mDateTextBounds;
    }
    
    public Rect getMainDigitTextBounds(String input) {
        Rect bounds = new Rect();
        mMainTextPaint.getTextBounds(input, 0, input.length(), bounds);
        return bounds;
    }
    
    /**
     * Static form used during font fitting with temporary paints, before the instance paints
     * exist.
     */
    public static Rect getDigitTextBoundsByPaint(Paint p,String text){
        Rect b = new Rect();
        p.getTextBounds(text, 0, text.length(), b);
        return b;
    }
    
    public static boolean getScreenStatus(String animationType, String widgetType, int appWidgetId) {
        // Returns true for every argument.
        return true;
    }
    
    public void getDefaultLauncherInfo(Context c){
        
        // Use an Intent to retrieve the name of the default Launcher.
        final Intent intent = new Intent(Intent.ACTION_MAIN);   
        intent.addCategory(Intent.CATEGORY_HOME);   
        final ResolveInfo resolveInfo = c.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);   
        associatedLauncherPkgName = resolveInfo.activityInfo.packageName;
    }
    
    /** Returns a new mutable copy of src with the given alpha applied; the caller recycles src.
     *  alphaLvl ranges from 0 (fully transparent) to 255 (opaque).
     *  
     * @param src
     * @param level alpha level
     * @return
     */
    public static Bitmap applyAlphaNeedRecycle(Bitmap src, int level){
        // DST_OUT removes destination alpha in proportion to the drawn colour's alpha, so drawing
        // alpha 255 - level leaves each pixel's alpha scaled by level/255. With level 128 the
        // colour alpha is 127, and an opaque pixel ends near 128. Level 255 skips the draw and
        // returns a plain mutable copy.
        level = 255 - level;
        Bitmap mutableBitmap = src.copy(BITMAP_CONFIG, true);
        Canvas canvas = new Canvas(mutableBitmap);
        int colour = (level & 0xFF) << 24;
        if (level != 0) {
            canvas.drawColor(colour, PorterDuff.Mode.DST_OUT);
            
        }
        
        return mutableBitmap;
    }
    
    /**
     * The right padding is subtracted from the AM/PM width when fitting the AM/PM font and added
     * to the bitmap width. The vertical padding goes above and below the text.
     */
    private static final int S_AMPM_RIGHT_PADDING = 4;
    private static final int S_AMPM_VERTICAL_PADDING = 4;
    private static final int S_MODE_AMPM_UNKNOWN = 0;
    private static final int S_MODE_AM = S_MODE_AMPM_UNKNOWN + 1;
    private static final int S_MODE_PM = S_MODE_AM+1;
    
    /**
     * Starts unknown, so the first getAMPMBitmap call always draws.
     */
    private int mAMPMMode = S_MODE_AMPM_UNKNOWN;
    private Bitmap mAMPMBitmap;
    private Paint mAMPMTextPaint = null;
    private int mAMPMWidthPixel = -1;
    private int mAMPMTextSize = -1;
    public Bitmap mConfigIconBitmap = null;
    
    private Bitmap createAMPMBitmap(String ampmStr) {
        Log.i(TAG,"create AM/PM bitmap");
        Rect bounds = new Rect();
        mAMPMTextPaint.getTextBounds(ampmStr, 0, ampmStr.length(), bounds);
        // The bitmap is the text bounds plus the right padding wide and plus twice the vertical
        // padding tall. The text is drawn at the left edge and the vertical padding from the top.
        Bitmap bitmap = Bitmap.createBitmap(bounds.width()+S_AMPM_RIGHT_PADDING,bounds.height()+2*S_AMPM_VERTICAL_PADDING,BITMAP_CONFIG);
        Log.e(TAG,"AM/PM w:"+bitmap.getWidth()+" h:"+bitmap.getHeight());
        Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, bounds.width(),bounds.height(), mBackgroundPaint);    
            
        if(mPrefContainer.mBShadow){
            mAMPMTextPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
            c.drawText(ampmStr, 0 - bounds.left,0 - bounds.top + S_AMPM_VERTICAL_PADDING,mAMPMTextPaint);
            c.save(Canvas.CLIP_SAVE_FLAG);
            mAMPMTextPaint.setShadowLayer(SHADOW_SMALL_RADIUS, 0, 0, SHADOW_SMALL_COLOUR);
        }else {
            mAMPMTextPaint.clearShadowLayer();
        }
        c.drawText(ampmStr, 0 - bounds.left,0 - bounds.top+ S_AMPM_VERTICAL_PADDING,mAMPMTextPaint);
        
        Bitmap rst = applyAlphaNeedRecycle(bitmap, mPrefContainer.textA);
        bitmap.recycle();
        
        return rst;
    }
    
    public Bitmap getAMPMBitmap(){
        // Reads the device clock itself rather than a TimeHelper. Hours 12 to 23 are PM and 0 to
        // 11 are AM.
        Time time = new Time();
        time.setToNow();
        int ampmMode;
        
        if(time.hour >= 12)
            ampmMode = S_MODE_PM;
        else
            ampmMode = S_MODE_AM;
        
        // The bitmap is redrawn only when the mode flips, at noon or midnight or on the first
        // call.
        if(ampmMode != mAMPMMode){
            mAMPMBitmap = createAMPMBitmap(ampmMode==S_MODE_AM?"AM":"PM");
            mAMPMMode = ampmMode;
        }
        return mAMPMBitmap;
    }
    
    public void createConfigIconBitmap(){
        
        Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.widget_setting);
        // setPixel needs a mutable bitmap, so the decoded icon is copied mutable and the source is
        // recycled once the loop ends.
        mConfigIconBitmap = src.copy(BITMAP_CONFIG,true);
        int w = mConfigIconBitmap.getWidth();
        int h = mConfigIconBitmap.getHeight();
        Log.e(TAG,"config bitmap w:"+w+" h:"+h);
        Log.e(TAG,"user config alpha:"+mPrefContainer.textA);
        // recolour the icon with the text colour, scaling its alpha by the text alpha
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int orgPixel = mConfigIconBitmap.getPixel(i, j);
                int orgA = (orgPixel >> 24)  & 0xFF;
                // Only pixels with some alpha are touched, and fully transparent ones stay clear.
                // The colour becomes textRGB, and the alpha is scaled by textA/255: alpha 200 with
                // textA 128 gives 200*0.502, which truncates to 100.
                if(orgA != 0){
                    float alphaGain = mPrefContainer.textA / 255.0f;
                    int dstA = (int)(orgA*alphaGain);
                    int dstPixel = ((dstA & 0xFF) <<24) | (mPrefContainer.textRGB & 0xffffff);
                    mConfigIconBitmap.setPixel(i, j,dstPixel);
                }
            }
        }
        src.recycle();
    }
    
    
}
