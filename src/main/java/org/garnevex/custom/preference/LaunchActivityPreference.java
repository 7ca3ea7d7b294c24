/*
 * A plain Preference with only the two standard constructors, for use from code or XML inflation;
 * it adds no behavior.
 */
package org.garnevex.custom.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class LaunchActivityPreference extends Preference {

		public LaunchActivityPreference(Context context) {
			super(context);
		}

		public LaunchActivityPreference(Context context, AttributeSet attr) {
			super(context, attr);
		}

}
