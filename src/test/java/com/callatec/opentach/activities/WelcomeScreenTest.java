/*
 * Builds the welcome activity through its full startup, then checks three things: the application
 * object, a five-entry menu, and a version label reading 1.0.
 */
package com.callatec.opentach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.callatec.CallaTecApp_;
import com.callatec.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

	@Test
	public void appStartsOnTheWelcomeListWithItsEntriesAndVersion() {
		AWelcome_ activity = Robolectric.buildActivity(AWelcome_.class).setup().get();

		assertTrue(activity.getApplication() instanceof CallaTecApp_);
		ListView list = activity.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		// Index 2 is the third adapter item, so this fixes the menu order: moving the tacho-card
		// entry in the visible items breaks the check.
		assertEquals(MenuEntry.DOWNLOAD_TACHO_CARD, list.getAdapter().getItem(2));
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
	}
}
