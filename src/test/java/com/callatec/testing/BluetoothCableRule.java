package com.callatec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothSocket;

import com.callatec.android.extractor.bluetooth.BluetoothDeviceListActivity_;
import com.callatec.android.services.TachoFileExtractorService_;

import standin.vu.BluetoothCable;
import standin.vu.CableLink;
import standin.vu.UnitData;
import standin.vu.VehicleUnit;

/**
 * A vehicle unit at the end of the Bluetooth download cable, reached the way the app reaches it.
 * Register the socket shadow on the test class: {@code @Config(shadows = BluetoothCableRule.CableSocket.class)}.
 * <ul>
 * <li>{@link #plug(UnitData)}: the unit behind the cable; every RFCOMM socket the app connects
 * then speaks to it through a standin.vu.BluetoothCable on the socket's streams.
 * <li>{@link #adapter(boolean, boolean)}: Bluetooth on or off, the cable ({@link #cable}) paired or not.
 * <li>{@link #answerEnable(Activity, boolean)} and {@link #openDeviceList(Activity)} /
 * {@link #returnResult(Activity, Activity)}: the app's requests for the user (turn Bluetooth on,
 * request code 3; the device list, request code 2) answered as Android does.
 * </ul>
 * Each test starts as a fresh install ({@link FreshApp}); the extractor service is bound as Android
 * binds it: created, and its binder handed to the app.
 */
public class BluetoothCableRule extends ExternalResource {

	public static final String ADDRESS = "00:12:6F:0A:0B:0C";

	private static volatile VehicleUnit unit;
	private static final List<CableLink> cables = new CopyOnWriteArrayList<>();

	public BluetoothDevice cable;
	private Intent deviceListRequest;

	@Override
	protected void before() throws ReflectiveOperationException {
		FreshApp.reset();
		cable = adapter().getRemoteDevice(ADDRESS);
		shadowOf(cable).setName("TACHO-BT");
		TachoFileExtractorService_ service = Robolectric.setupService(TachoFileExtractorService_.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), TachoFileExtractorService_.class),
				service.onBind(new Intent()));
	}

	@Override
	protected void after() {
		for (CableLink c : cables)
			c.stop();
		cables.clear();
		unit = null;
	}

	public VehicleUnit plug(UnitData data) {
		return unit = new VehicleUnit(data);
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public void adapter(boolean enabled, boolean paired) {
		shadowOf(adapter()).setEnabled(enabled);
		shadowOf(adapter()).setBondedDevices(paired ? new HashSet<>(Collections.singleton(cable)) : new HashSet<>());
	}

	/** Waits (main looper running) for the app to ask for an activity's result; returns the request. */
	public static Intent awaitRequest(Activity activity, int requestCode) {
		IntentForResult[] next = new IntentForResult[1];
		Ui.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 10000);
		if (next[0].requestCode != requestCode)
			throw new AssertionError("request " + next[0].requestCode + " instead of " + requestCode);
		return next[0].intent;
	}

	/** The user answers the request to turn Bluetooth on: allowed, Bluetooth comes on. */
	public void answerEnable(Activity activity, boolean allow) {
		Intent request = awaitRequest(activity, 3);
		if (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction()))
			throw new AssertionError(request);
		shadowOf(adapter()).setEnabled(allow);
		shadowOf(activity).receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/** Opens the device list the app asked for. */
	public BluetoothDeviceListActivity_ openDeviceList(Activity activity) {
		deviceListRequest = awaitRequest(activity, 2);
		return Robolectric.buildActivity(BluetoothDeviceListActivity_.class, deviceListRequest).setup().get();
	}

	/** The device list finished: its result goes back to the app. */
	public void returnResult(Activity activity, Activity list) {
		shadowOf(activity).receiveResult(deviceListRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** An RFCOMM socket whose far end is the cable with the plugged unit. */
	@Implements(BluetoothSocket.class)
	public static class CableSocket extends ShadowBluetoothSocket {

		@Implementation
		@Override
		protected void connect() throws IOException {
			super.connect();
			if (unit == null)
				throw new IOException("no cable in range");
			cables.add(new BluetoothCable(unit, getOutputStreamSink(), getInputStreamFeeder()).start());
		}
	}
}
