/*
 * Checks device registration end to end. Building the welcome activity must start the registration
 * intent service, and the test then runs that service itself with the captured intent. It waits
 * until the server's form API has recorded a smartphone, then requires that the only recorded key
 * equals the app instance's device UUID.
 */
package com.callatec.opentach.services.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.callatec.CallaTecApp_;
import com.callatec.opentach.activities.AWelcome_;
import com.callatec.testing.FreshApp;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void freshApp() throws Exception {
		FreshApp.reset();
	}

	@Test
	public void welcomeScreenRegistersTheDeviceWithTheServer() {
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		Intent started = shadowOf(welcome.getApplication()).getNextStartedService();
		assertEquals(OpentachRegistrationIntentService_.class.getName(), started.getComponent().getClassName());

		// Robolectric only records started services, so create and startCommand run the service's
		// handling of the captured intent.
		Robolectric.buildIntentService(OpentachRegistrationIntentService_.class, started).create().startCommand(0, 1);

		Ui.await(() -> !server.server.formApi().smartphones().isEmpty());
		String uuid = CallaTecApp_.getAppInstance().getDeviceUuid();
		// A singleton set means exactly one registration was stored, keyed by this device's UUID.
		assertEquals(Collections.singleton(uuid), server.server.formApi().smartphones().keySet());
	}
}
