/*
 * Reads each public field of StringResourceIds as a static int id and checks against the app's
 * resources, loaded by Robolectric, that the id's entry name equals the field name and that its
 * string is not empty; MainIds.main must be the menu resource named main.
 */
package com.callatec.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringResourceIdsTest {

	@Test
	public void everyLiteralIdReadsTheStringOfItsName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Field field : StringResourceIds.class.getFields()) {
			int id = field.getInt(null);
			assertEquals(field.getName(), res.getResourceEntryName(id));
			assertFalse(field.getName(), res.getString(id).isEmpty());
		}
		assertEquals("main", res.getResourceEntryName(MainIds.main));
		assertEquals("menu", res.getResourceTypeName(MainIds.main));
	}
}
