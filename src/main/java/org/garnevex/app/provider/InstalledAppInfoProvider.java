/*
 * Two static, stateless helpers over the context's PackageManager. One reports whether a package
 * is installed. The other appends one entry per launcher activity to a list the caller owns.
 */
package org.garnevex.app.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers questions about installed packages through the PackageManager.
 */
public class InstalledAppInfoProvider {

	public static boolean checkAppInstalled(String packageName, Context context) {
		try {
			// Only the exception is used as the answer; the returned info is discarded. Flags 0
			// ask for no extra details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Adds one entry per launchable activity (ACTION_MAIN with CATEGORY_LAUNCHER) to appList.
	 */
	public static void updateAppInDrawerInfo(Context context, ArrayList<MyAppInfoClass> appList) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Entries are appended, not replaced, so two calls on the same list add everything twice,
		// and an empty query leaves the list unchanged.
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo ri : infos) {
			ApplicationInfo info = ri.activityInfo.applicationInfo;
			appList.add(new MyAppInfoClass(info, ri.loadLabel(pm).toString(), ri.loadIcon(pm)));
		}
	}
}
