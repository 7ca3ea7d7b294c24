/*
 * Keeps a process-wide table of up to 32 FlipWidgetHelperResource entries, keyed by app widget ID,
 * each holding a WidgetDisplayProviderClock built from that widget's clock preferences. Callers
 * fetch through getWidgetResourceAndCheckValid, which creates an entry on first use.
 * invalidateWidgetHelperResource only flags entries, and the rebuild happens on the next fetch.
 * deleteWidgetHelperResourceAndSharedPreferences drops one entry and wipes that widget's
 * preference file, while cleanupRoutine empties the whole table. All of this shares the static
 * sEntries array without any synchronization.
 */
package org.garnevex.flip.bitmap.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.preference.ClockWidgetPreferenceContainer;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.resource.AppConstantDef;

public class WidgetDisplayProviderPoolManager {
	private static final String TAG = "WidgetDisplayProviderPoolManager";
	/**
	 * Fixed capacity: once every slot is taken, a new widget gets no entry (see insertToEntries).
	 */
	private static final int MAX_WIDGET_SIZE = 32;
	/**
	 * A free slot is null; lookups scan from index 0 and take the first slot whose mWidgetId
	 * matches.
	 */
	public static FlipWidgetHelperResource[] sEntries;
	 
	static {
		sEntries = new FlipWidgetHelperResource[MAX_WIDGET_SIZE];
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			sEntries[i] = null;
		}
	}

	public static FlipWidgetHelperResource getWidgetResourceAndCheckValid(int appWidgetID, Context context) {
		FlipWidgetHelperResource hr = getWidgetResource(appWidgetID, context);
		if( hr != null) {
			// checkAndRestoreDefault runs on every fetch, not only when the entry is created, so
			// cached entries go through it too.
			hr.checkAndRestoreDefault();
		}
		return hr;
	}

	
	// callee should check returned object is not null
	private static FlipWidgetHelperResource getWidgetResource(int appWidgetID, Context context) {
		FlipWidgetHelperResource ret = null;
		FlipWidgetHelperResource found = null;
		int whichIndex = -1;
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if( (sEntries[i] != null ) && (sEntries[i].mWidgetId == appWidgetID) ) {
				found = sEntries[i];
				whichIndex = i;
				break;
			}
		}

		// This entry was flagged by invalidateWidgetHelperResource, so the provider is rebuilt
		// from the widget's current preferences before deciding whether the old entry can be kept.
		if( (found != null) && (found.mBIsValid == false) ) {
			DebugHelper.dump2("getWidgetResource " + appWidgetID + " found is invalid");
			// need to create new
			// if the speed or effect changes
			PreferenceManagerClock pManager = new PreferenceManagerClock(context, appWidgetID);
			ClockWidgetPreferenceContainer pref = pManager.toClockPreferenceContainer();
			WidgetDisplayProviderClock provider = createFlipAniProvider(pref, context);
			
			// when all the things watchable are not changed, just use the previous one
			boolean bNeedDeleteWidgetDisplayProvider = false;
			
			// 1. compare things could need to re-calculate
			if(found.mWidgetDisplayProvider != null ) {
				if( provider.mPrefContainer.mEffect != found.mWidgetDisplayProvider.mPrefContainer.mEffect ) {
					bNeedDeleteWidgetDisplayProvider = true;
				}
				if( provider.mPrefContainer.mSpeed != found.mWidgetDisplayProvider.mPrefContainer.mSpeed ) {
					bNeedDeleteWidgetDisplayProvider = true;				
				}

			}
			
			// 2. if not the full version need to dispose the role
			if (AppConstantDef.isFullVersion(context) == false) {
				bNeedDeleteWidgetDisplayProvider = true;
			}

			
			if (bNeedDeleteWidgetDisplayProvider == false) {
				// Keeping the slot swaps in the new provider but leaves the rest of the entry,
				// such as its saved timestamp. For example, widget 7 re-saved with the same effect
				// and speed stays in its slot with a fresh provider.
				sEntries[whichIndex].mWidgetDisplayProvider = provider;
				DebugHelper.dump2("set " + whichIndex + ", id=" + sEntries[whichIndex].mWidgetId + " to valid");
				sEntries[whichIndex].mBIsValid = true;
			} else {
				// A changed effect or speed instead frees the slot, so the branch below creates a
				// brand-new entry whose timestamp starts as null.
				sEntries[whichIndex] = null;
				found = null; // mark not found
			}
		}
		
		if(found != null) {
			ret = found;
		} else {
			// if get null, means the widget does not exist, we need to add an entry.
			PreferenceManagerClock pManager = new PreferenceManagerClock(context, appWidgetID);
			ClockWidgetPreferenceContainer pref = pManager.toClockPreferenceContainer();
			WidgetDisplayProviderClock provider = createFlipAniProvider(pref, context);
			FlipWidgetHelperResource newInserted = new FlipWidgetHelperResource(appWidgetID,provider,null, pManager);
			insertToEntries(newInserted);
		}
		
		// look the entry up again, it may have just been inserted
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if( (sEntries[i] != null) && (sEntries[i].mWidgetId == appWidgetID) )  {
				ret = sEntries[i];
				break;
			}
		}
		
		
		return ret;

	}
	
	
	public static int getWidgetLayoutFileID(int appWidgetID, int index) {
		// -1 is returned when no entry exists for the widget.
		int ret = -1;
		boolean bFound = false;
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if( (sEntries[i] != null ) && (sEntries[i].mWidgetId == appWidgetID) ){
				ret = sEntries[i].getLayoutFileID(index);
				bFound = true;
				break;
			}
		}
		
		if (bFound == false) {
			DebugHelper.dump2("getWidgetLayoutFileID failed");
		}
		
		return ret; 
		
	}
	
	private static void insertToEntries(FlipWidgetHelperResource insertEntry) {
		boolean bInserted = false;
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if (sEntries[i] == null) {
				// Stores a fresh object built from the argument's fields, not the argument itself.
				sEntries[i] = new FlipWidgetHelperResource(insertEntry.mWidgetId, insertEntry.mWidgetDisplayProvider, insertEntry.mUserSavedTimeStamp, insertEntry.mPrefManager);
				bInserted = true;
				break;
			}
		}
		
		// Overflow is only logged; the caller sees it as a missing entry.
		if (bInserted == false) 
			Log.i(TAG, "AnimationProviderPoolManager::insertToEntries - error_overflow!!");
	}

	
	private static WidgetDisplayProviderClock createFlipAniProvider(ClockWidgetPreferenceContainer pref,Context context) {
		return new WidgetDisplayProviderClock(context, pref);
	}

	
	public static void deleteWidgetHelperResourceAndSharedPreferences(Context context, int appWidgetID) {
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if( (sEntries[i] != null) && (sEntries[i].mWidgetId == appWidgetID) )  {
				Log.i(TAG, 
						"AnimationProviderPoolManager::deleteWidgetHelperResource id=" + appWidgetID);
				// Only the first matching slot is cleared.
				sEntries[i] = null;
				break;
			} 
		}
		
		// delete the SharedPreference
		Log.i(TAG, "delete " + appWidgetID + " SharedPreferences");
		// The file name is the prefix followed by the widget ID. clear plus commit writes the
		// emptied file synchronously.
		SharedPreferences sp = context.getSharedPreferences(AppConstantDef.WIDGET_PREF_FILE_PREFIX + appWidgetID, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		ed.commit();
	}
	
	
	public static void invalidateWidgetHelperResource(int appWidgetID) {
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if( (sEntries[i] != null) && (sEntries[i].mWidgetId == appWidgetID) )  {
				// There is no break, so every slot holding this ID is flagged.
				sEntries[i].mBIsValid = false;
			} 
		}		
	}
	
	
	// clears every remaining widget resource entry
	public static void cleanupRoutine() {
		int cleanedUpCount = 0;
		Log.i(TAG, "FlipAnimationProviderPoolManager::cleanupRoutine start.");
		for(int i=0;i<MAX_WIDGET_SIZE;i++) {
			if (sEntries[i] != null) {
				Log.i(TAG, 
						"FlipAnimationProviderPoolManager::cleanupRoutine resource not cleared:" + 
						sEntries[i].mWidgetId);
				// Every non-null slot is cleared and counted, so the final log reports how many
				// entries were still held.
				sEntries[i] = null;
				cleanedUpCount++;
			}
		}// end of for loop
		Log.i(TAG, 
				"FlipAnimationProviderPoolManager::cleanupRoutine complete, " + 
				cleanedUpCount + " resource(s) not cleared.");

	}
	
	
}
