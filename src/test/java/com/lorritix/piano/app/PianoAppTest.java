/*
 * Checks the static fields PianoApp fills when Robolectric starts it as the application: a
 * non-empty machineId, and screenWidth and screenHeight equal to the display metrics.
 */
package com.lorritix.piano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PianoAppTest {
	@Test
	public void appStartsWithMachineIdAndScreenSize() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PianoApp);
		assertFalse(PianoApp.machineId == null || PianoApp.machineId.isEmpty());
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Both sizes must match the resources' DisplayMetrics, so they follow whatever screen
		// Robolectric configures.
		assertEquals(res.getDisplayMetrics().widthPixels, PianoApp.screenWidth);
		assertEquals(res.getDisplayMetrics().heightPixels, PianoApp.screenHeight);
		assertTrue(PianoApp.screenWidth > 0 && PianoApp.screenHeight > 0);
	}
}
