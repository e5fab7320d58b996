/*
 * Opens the welcome screen, clicks its online store entry, and expects a VIEW intent for the
 * store's address.
 */
package com.callatec.opentach.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.callatec.R;
import com.callatec.testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

	@Test
	public void onlineStoreEntryOpensTheStorePage() {
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		ListView menu = welcome.findViewById(R.id.listView);
		int pos = Arrays.asList(MenuEntry.visibleItems).indexOf(MenuEntry.ONLINE_STORE);
		// Finds the row through the entry's index in MenuEntry.visibleItems, so that array's order
		// must match the list's order; getChildAt needs the row to be laid out.
		menu.performItemClick(menu.getChildAt(pos), pos, pos);

		Intent[] store = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so any started intent that is not
		// a VIEW is consumed and skipped; the array lets the lambda keep the match.
		Ui.await(() -> (store[0] = shadowOf(welcome).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(store[0].getAction()));
		assertEquals("http://www.shop.example/tienda/", store[0].getDataString());
	}
}
