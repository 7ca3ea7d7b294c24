/*
 * Bundles an installed application's ApplicationInfo with a display label and icon, and copies the
 * package name out of the info when the object is built.
 */
package org.garnevex.app.provider;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class MyAppInfoClass {
    public ApplicationInfo info;
    public String packageName;
    public String label;
    public Drawable icon;

    public MyAppInfoClass(ApplicationInfo info, String label, Drawable icon) {
        this.info = info;
        this.label = label;
        // This reads from info, so info must be non-null; later changes to info.packageName do not
        // show up in this field.
        packageName = this.info.packageName;
        this.icon = icon;
    }
}
