/*
 * Clock configuration screen that gives the fragment the small widget size.
 */
package org.garnevex.flip.widget.config.activity;

import org.garnevex.resource.AppConstantDef;

public class ConfigActivityClockSmall extends ConfigActivityClock {

	@Override
	public int getWidgetSizeMode() {
		return AppConstantDef.SIZE_SMALL;
	}


	

	
}
