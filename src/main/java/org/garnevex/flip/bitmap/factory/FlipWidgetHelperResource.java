package org.garnevex.flip.bitmap.factory;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.notification.center.NotificationHelper;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.trial.R;

/**
 * Class and methods related to widget, ex:<br>
 * 1. getAlternativeLayoutID <br> 
 * 2. getLayoutFileID <br> 
 * 3. getLayoutIDByEffect <br>
 * 4. get trial or paid version restrictions <br> 
 ***/
public class FlipWidgetHelperResource {
  
  private static final boolean DEBUG = false;
  private static final String TAG = "FlipWidgetHelperResource";
  
  public int mLayoutID; 
  
  //contain local members
  public Time mUserSavedTimeStamp;
  public int mWidgetId;
  public WidgetDisplayProviderClock mWidgetDisplayProvider;
  public PreferenceManagerClock mPrefManager;
  public boolean mBIsValid; //flag to identify whether the widget is valid or not
  
  //Alternative Layout Resource during animation
  public static final int ALTER_MAP_SIZE = 13;
  /**
   * Each row pairs two layouts that alternate during animation, and an id in either column maps to
   * the other one. Row 4 pairs wln with itself, so the default layout never changes.
   */
  public static int [][] s_Layout_Alter_Map = new int [ALTER_MAP_SIZE] [2];
  static {
    s_Layout_Alter_Map[ 0][0] = R.layout.wlsr1;
    s_Layout_Alter_Map[ 0][1] = R.layout.wlsr2;
    s_Layout_Alter_Map[ 1][0] = R.layout.wlsf1;
    s_Layout_Alter_Map[ 1][1] = R.layout.wlsf2;
    s_Layout_Alter_Map[ 2][0] = R.layout.wlar1;
    s_Layout_Alter_Map[ 2][1] = R.layout.wlar2;
    s_Layout_Alter_Map[ 3][0] = R.layout.wlaf1;
    s_Layout_Alter_Map[ 3][1] = R.layout.wlaf2;
    s_Layout_Alter_Map[ 4][0] = R.layout.wln;
    s_Layout_Alter_Map[ 4][1] = R.layout.wln;
    s_Layout_Alter_Map[ 5][0] = R.layout.wlasr1;
    s_Layout_Alter_Map[ 5][1] = R.layout.wlasr2;
    s_Layout_Alter_Map[ 6][0] = R.layout.wlasf1;
    s_Layout_Alter_Map[ 6][1] = R.layout.wlasf2;
    s_Layout_Alter_Map[ 7][0] = R.layout.wlashr1;
    s_Layout_Alter_Map[ 7][1] = R.layout.wlashr2;
    s_Layout_Alter_Map[ 8][0] = R.layout.wlashf1;
    s_Layout_Alter_Map[ 8][1] = R.layout.wlashf2;
    s_Layout_Alter_Map[ 9][0] = R.layout.wlshr1;
    s_Layout_Alter_Map[ 9][1] = R.layout.wlshr2;
    s_Layout_Alter_Map[10][0] = R.layout.wlshf1;
    s_Layout_Alter_Map[10][1] = R.layout.wlshf2;
    s_Layout_Alter_Map[11][0] = R.layout.wltype1r1;
    s_Layout_Alter_Map[11][1] = R.layout.wltype1r2;
    s_Layout_Alter_Map[12][0] = R.layout.wltype1f1;
    s_Layout_Alter_Map[12][1] = R.layout.wltype1f2;
  }
   
  //Trial version restriction
  public static final int sTrialResetInterval = 30;
  private boolean mBModeRestoredBySystem;
  private Context mContext;
  private Time mNowTime;
  
  public FlipWidgetHelperResource(int wId, WidgetDisplayProviderClock providerWidget, Time orgWidgetTimeStamp, PreferenceManagerClock prefManager) {
    
    mWidgetId = wId;
    mWidgetDisplayProvider = providerWidget;
    mPrefManager = prefManager;
    mBIsValid = true;
    // -1 means no layout has been picked yet; the first getLayoutFileID call picks one from the
    // preferences.
    mLayoutID = -1;
    mContext = mWidgetDisplayProvider.mContext;
    
    //trial version restriction
    mBModeRestoredBySystem = false;
    mNowTime = new Time();
    mUserSavedTimeStamp = new Time();
    // A null stamp starts the trial timer now; otherwise the timer continues from the given time.
    setSavedTimeStampToCurrent(orgWidgetTimeStamp);
  }

  /**
   * return current layout file ID. 
   * Initially, it returns the layout file ID based on preference.
   * If aniState == 0, the layout file ID switches to the alternative one, that can be viewed in layout side-by-side<br>
   * This procedure actually makes the animation to be rounded<br>
   * **/
  public int getLayoutFileID(int aniState){
    
    // The first call ignores aniState. After that, state 0 swaps to the paired layout, e.g. wlsr1
    // to wlsr2 and back to wlsr1 on the next 0; any other state keeps the current one.
    if(mLayoutID == -1) { //initial set
    	
      mLayoutID = getLayoutIDByEffect();
      return mLayoutID;
      
    } else {
    	
    	switch(aniState) {
  		case 0:
  		mLayoutID = getAlternativeLayoutID(mLayoutID);
  		return mLayoutID;
  		default:
  			return mLayoutID;
  		}
  }      
}
  
  
  /**
   * Get alternative layout id based on original layout id<br>
   * The original layout id created and prepared for animation, which can be seeing side by side<br>
   * 
   * ex: mapping<br>
   * <li>R.layout.wlsr1 <-----------> R.layout.wlsr2
   * <li>R.layout.wlsf1 <-----------> R.layout.wlsf2
   * <li>etc..
   * **/
  private int getAlternativeLayoutID(int originLayoutID) {
    
    // Stays -1 when the id is in no row of the map.
    int layoutID = -1;
    boolean found = false;
    
    for(int i = 0; i < ALTER_MAP_SIZE; i++) {
      
      if(originLayoutID == s_Layout_Alter_Map[i][0]) {
        layoutID = s_Layout_Alter_Map[i][1]; 
        found = true;
        break;
      }
      
      if(originLayoutID == s_Layout_Alter_Map[i][1]) {
        layoutID = s_Layout_Alter_Map[i][0];
        found = true;
        break;
      }
    }
    
    //check
    if(found == false) {
      DebugHelper.dump2("getAlternativeLayoutID fetal error");
    }
    
    return layoutID;
  }
  
  /**
   * Returns the first layout of the pair for the current effect. Any speed other than relax gets
   * the fast variant.
   */
  private int getLayoutIDByEffect() {
    
    if(mWidgetDisplayProvider.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.slide)
    {
      if(mWidgetDisplayProvider.mPrefContainer.mSpeed == PreferenceManagerClock.AniSpeed.relax)
        return R.layout.wlsr1;
      else //hurry
        return R.layout.wlsf1;
      
    }
    else if(mWidgetDisplayProvider.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.alpha)
    {
      if(mWidgetDisplayProvider.mPrefContainer.mSpeed == PreferenceManagerClock.AniSpeed.relax)
        return R.layout.wlar1;
      else //hurry
        return R.layout.wlaf1;
    }
    else if(mWidgetDisplayProvider.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.alpha_slide)
    {
      if(mWidgetDisplayProvider.mPrefContainer.mSpeed == PreferenceManagerClock.AniSpeed.relax)
        return R.layout.wlasr1;
      else //hurry
        return R.layout.wlasf1;
    }
    else if(mWidgetDisplayProvider.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.alpha_slide_horizontal)
    {
      if(mWidgetDisplayProvider.mPrefContainer.mSpeed == PreferenceManagerClock.AniSpeed.relax)
        return R.layout.wlashr1;
      else //hurry
        return R.layout.wlashf1;
    }
    else if(mWidgetDisplayProvider.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.slide_horizontal)
    {
      if(mWidgetDisplayProvider.mPrefContainer.mSpeed == PreferenceManagerClock.AniSpeed.relax)
        return R.layout.wlshr1;
      else //hurry
        return R.layout.wlshf1;
    }
    else if(mWidgetDisplayProvider.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.tran_type1)
    {
      if(mWidgetDisplayProvider.mPrefContainer.mSpeed == PreferenceManagerClock.AniSpeed.relax)
        return R.layout.wltype1r1;
      else //hurry
        return R.layout.wltype1f1;
    }
    
    //any other effect falls back to the default layout
    return R.layout.wln;
  }
  
  /**
   * Trial window: 1000 * 60 * 30 = 1,800,000 ms.
   */
  public static long getValidInterval() {
    
    //30 minutes in milliseconds
    return (long)1000 * 60 * 30;
  }
  
  private void setSavedTimeStampToCurrent(Time orgWidgetTimeStamp) {
    
    if(orgWidgetTimeStamp == null)
      mUserSavedTimeStamp.setToNow();
    else
      mUserSavedTimeStamp.set(orgWidgetTimeStamp);
    
    Log.i(TAG, "setSavedTimeStampToCurrent - " + mUserSavedTimeStamp.hour + ":"+ mUserSavedTimeStamp.minute);
  }
  
  /**
   * Check if time is up (for the trial version). If yes, restore the widget to default.<br>
   * **/
  public void checkAndRestoreDefault() {
    
    // The empty statement is the full-version branch, so no check runs there. The trial check runs
    // only until this instance has restored once.
    if(AppConstantDef.isFullVersion(mContext));
      //DO NOTHING
    else if(mBModeRestoredBySystem == false) {
      
      long originalMS, currentMS, validInterval;
    
      //compare the saved time stamp with the current time
      originalMS = mUserSavedTimeStamp.toMillis(true);
      mNowTime.setToNow();
      currentMS = mNowTime.toMillis(true);
      validInterval = FlipWidgetHelperResource.getValidInterval();
    
      // Example: stamp 10:00 and now 10:31 gives 1,860,000 ms, over the 1,800,000 limit. The toast
      // and notification come before the preferences are reset.
      if((currentMS - originalMS) > validInterval)
      {
        Log.i(TAG, "Times up - restore widget to default");
        Toast.makeText(mContext, R.string.toast_widget_restored, Toast.LENGTH_SHORT).show();
        NotificationHelper nHelper = new NotificationHelper(mContext);
        nHelper.processGetFullMessage();
        restoreToDefault();
      }
    }
  }
  
  public void restoreToDefault() {
    
    Log.i(TAG, "restoreToDefault");
    // Set first, so later checkAndRestoreDefault calls skip the timer on this instance.
    mBModeRestoredBySystem = true;
    mPrefManager.writeSharedPreferencesBackToDefault();
    // Rebuilds the provider from the reset preferences. mContext still comes from the provider
    // given to the constructor.
    mWidgetDisplayProvider = new WidgetDisplayProviderClock(mContext, mPrefManager.toClockPreferenceContainer());
  }

}
