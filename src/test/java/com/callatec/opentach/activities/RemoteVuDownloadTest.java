package com.callatec.opentach.activities;

import static com.callatec.testing.VuLink.transfers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.callatec.R;
import com.callatec.android.activities.SetupUserSettings_;
import com.callatec.android.extractor.bluetooth.BluetoothDeviceListActivity_;
import com.callatec.testing.BluetoothCableRule;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;
import com.callatec.testing.ShadowUsbConnection;
import com.callatec.testing.UsbCablePlug;

import b.c.a.a.j.session.Protocol;
import standin.card.CardDescription;
import standin.card.TachoCard;
import standin.vu.KeyedAuthenticator;
import standin.vu.UnitData;
import standin.vu.UsbCable;
import standin.vu.VehicleUnit;

/**
 * Remote vehicle-unit downloads (the local/remote option set to REMOTE): the unit authenticates the
 * company card of the user's company, relayed by the app through the server, then the file goes to
 * the server as a local download's does; over the USB cable and over Bluetooth. Then no user
 * settings, a company without a card at the server, and a card the unit refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BluetoothCableRule.CableSocket.class, ShadowUsbConnection.class, ShadowUsbConnection.Permissions.class })
public class RemoteVuDownloadTest {

	private static final int FULL = 0, DRIVER_CARD = 3;

	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public BluetoothCableRule bt = new BluetoothCableRule();

	private AMain_ screen;
	private UsbCable usb;

	@After
	public void unplug() {
		ShadowUsbConnection.reset();
		if (usb != null)
			usb.stop();
	}

	private static LocalDate daysAgo(int n) {
		return LocalDate.now(ZoneOffset.UTC).minusDays(n);
	}

	/** The request for a day's activities, as VuLink.transfers shows it. */
	private static String day(int ago) {
		return "02 " + daysAgo(ago).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	private static UnitData unitData() {
		return new UnitData().vin("WDB9634031L123456").registration(15, "1234ABC")
				.day(daysAgo(2).toString(), "00:00 rest", "07:30 work", "08:00 drive", "12:00 rest")
				.day(daysAgo(1).toString(), "00:00 rest", "09:00 drive", "15:00 rest");
	}

	private VehicleUnit plugUsb(UnitData data) {
		VehicleUnit unit = new VehicleUnit(data);
		usb = UsbCablePlug.plug(unit);
		return unit;
	}

	/**
	 * Opens the download screen, saves the user settings through their screen (user null: none),
	 * picking the company at that index, and sets the remote mode through the menu's handler.
	 */
	private void openScreen(String user, String password, int company, boolean bluetooth) {
		screen = Robolectric.buildActivity(AMain_.class).setup().get();
		if (user != null) {
			shadowOf(screen).clickMenuItem(R.id.menu_setup_user_settings);
			SetupUserSettings_ settings = Robolectric.buildActivity(SetupUserSettings_.class,
					shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
			((EditText) settings.findViewById(R.id.user)).setText(user);
			((EditText) settings.findViewById(R.id.password)).setText(password);
			settings.findViewById(R.id.button3).performClick();
			Spinner companies = settings.findViewById(R.id.companiesCombo);
			Ui.await(() -> companies.getAdapter().getCount() > company
					&& ((com.callatec.dto.Company) companies.getAdapter().getItem(company)).getCif() != null, 10000);
			companies.setSelection(company);
			settings.findViewById(R.id.button1).performClick();
		}
		choose(R.id.menu_setup_local_remote_mode, 1);
		if (bluetooth) {
			choose(R.id.menu_setup_tacho_connector_type, 1);
			bt.adapter(true, true);
		}
	}

	private void choose(int menuItem, int option) {
		shadowOf(screen).clickMenuItem(menuItem);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(option);
		menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the option, presses download (over Bluetooth picks the paired cable); returns the result's message. */
	private String download(int option, boolean bluetooth) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (f instanceof MainPagerAdapter.MainDatesListFragment)
				((ListView) f.getView()).setItemChecked(option, true);
		screen.onDoDownload(null);
		if (bluetooth) {
			BluetoothDeviceListActivity_ list = bt.openDeviceList(screen);
			shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
			bt.returnResult(screen, list);
		}
		String finished = screen.getString(R.string.title_operation_finished);
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& finished.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 60000);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The name of the file the server got. */
	private String uploaded() {
		Ui.await(() -> server.server.uploads().size() == 1, 10000);
		return server.server.uploads().get(0).fields.get("fileName");
	}

	private String error(String message) {
		return screen.getString(R.string.operationerror) + " " + message;
	}

	@Test
	public void fullDownloadOverUsbWithTheCompanyCardRelayed() {
		VehicleUnit unit = plugUsb(unitData());
		openScreen("jgarcia", "secret1", 0, false);

		assertEquals(screen.getString(R.string.operationok), download(FULL, false));
		assertTrue(server.server.formApi().card("B12345674").isAuthenticated());
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		// the overview (second generation's refused), each day from the first to today's next, technical data, speed, events
		assertEquals(Arrays.asList("21", "01", day(2), day(1), day(0), day(-1), "05", "04", "03"), transfers(unit));
		// the next local download waits as long as before
		assertEquals(4000, Protocol.shortTimeout);
	}

	@Test
	public void driverCardOverBluetoothWithTheCompanyCardRelayed() {
		TachoCard card = new TachoCard(new CardDescription().cardNumber("E123456789012300").holder("GARCIA", "JUAN")
				.day(daysAgo(2).toString(), 310, 0, CardDescription.BREAK, 420, CardDescription.DRIVE));
		VehicleUnit unit = bt.plug(unitData().cardInSlot(card::process));
		openScreen("jgarcia", "secret1", 0, true);

		assertEquals(screen.getString(R.string.operationok), download(DRIVER_CARD, true));
		assertTrue(server.server.formApi().card("B12345674").isAuthenticated());
		assertTrue(uploaded().startsWith("C_E123456789012300_"));
		assertEquals(Arrays.asList("21", "01", "06"), transfers(unit));
	}

	@Test
	public void withoutUserSettingsOrACompanyCardAtTheServerNothingIsDownloaded() {
		VehicleUnit unit = bt.plug(unitData());
		openScreen(null, null, 0, true);
		assertEquals(error("NO_SERVER_RESPONSE"), download(FULL, true));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();

		openScreen("mlopez", "clave2", 0, true);
		assertEquals(error("NO_SERVER_RESPONSE"), download(FULL, true));
		assertTrue(transfers(unit).isEmpty());
		assertEquals(0, server.server.uploads().size());
	}

	@Test
	public void aCardTheUnitRefusesEndsWithTheAuthenticationError() {
		VehicleUnit unit = plugUsb(unitData()).authenticator(new KeyedAuthenticator(new byte[16], false));
		openScreen("jgarcia", "secret1", 0, false);

		assertEquals(error(screen.getString(R.string.error_extract_vu_nosuccededauth)), download(FULL, false));
		assertFalse(server.server.formApi().card("B12345674").isAuthenticated());
		assertTrue(transfers(unit).isEmpty());
		assertEquals(0, server.server.uploads().size());
	}
}
