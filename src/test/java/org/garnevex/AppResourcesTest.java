package org.garnevex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.garnevex.trial.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

	@Test
	public void packagedResourcesMatchTheCommittedR() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("org.garnevex.trial", context.getPackageName());
		assertEquals("Open settings", context.getString(R.string.actOpenSet));
	}
}
