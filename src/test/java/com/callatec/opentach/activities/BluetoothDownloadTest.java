/*
 * Drives AMain_ through whole Bluetooth vehicle-unit downloads. ServerRule provides the upload
 * server, and BluetoothCableRule provides the adapter, the plugged unit and the round trip to the
 * device list; its CableSocket shadow is installed through @Config. Each test plugs a unit built
 * by unitData, sets the adapter, opens the screen with the connector chosen, checks an option and
 * calls onDoDownload. It then answers whatever the flow asks for (the enable request, the device
 * list) before reading the finishing dialog, the server's upload and the requests the unit
 * received. Protocol.shortTimeout is a static that one test lowers, and restoreTimeout puts it
 * back after every test.
 */
package com.callatec.opentach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.callatec.R;
import com.callatec.android.extractor.bluetooth.BluetoothDeviceListActivity_;
import com.callatec.database.SharedFileRepository;
import com.callatec.testing.BluetoothCableRule;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;

import b.c.a.a.j.session.Protocol;
import standin.vu.UnitData;
import standin.vu.VehicleUnit;

/**
 * Vehicle-unit downloads over the Bluetooth cable from the download screen: the connector chosen
 * in the menu, Bluetooth turned on at the app's request, the cable picked in the device list, the
 * file at the server; then a cancelled list, Bluetooth refused, a unit that does not answer at first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothCableRule.CableSocket.class)
public class BluetoothDownloadTest {

	/**
	 * Row positions in the tacho page's options list, which download checks before starting.
	 */
	private static final int FULL = 0, BETWEEN_DATES = 1;
	/**
	 * Read once when the class loads, so it holds the value before any test changes it;
	 * restoreTimeout writes it back.
	 */
	private static final long SHORT_TIMEOUT = Protocol.shortTimeout;

	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public BluetoothCableRule bt = new BluetoothCableRule();

	private AMain_ screen;

	@After
	public void restoreTimeout() {
		Protocol.shortTimeout = SHORT_TIMEOUT;
	}

	/**
	 * Counted in UTC, so every caller gets the same date whatever the JVM's default zone is.
	 */
	private static LocalDate daysAgo(int n) {
		return LocalDate.now(ZoneOffset.UTC).minusDays(n);
	}

	/**
	 * Holds three days of activity changes ending yesterday, each written as "HH:MM activity". The
	 * registration 1234ABC is what every expected upload name starts with after "V_".
	 */
	private static UnitData unitData() {
		return new UnitData().vin("WDB9634031L123456").registration(15, "1234ABC")
				.day(daysAgo(3).toString(), "00:00 rest", "07:30 work", "08:00 drive", "12:00 break", "12:45 drive", "17:00 rest")
				.day(daysAgo(2).toString(), "00:00 rest", "06:00 drive", "10:00 rest")
				.day(daysAgo(1).toString(), "00:00 rest", "09:00 work", "11:00 rest");
	}

	/**
	 * Finds the tacho page through its fragment, whose root view is the ListView; returns null if
	 * that fragment is not attached.
	 */
	private ListView tachoList() {
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (f instanceof MainPagerAdapter.MainDatesListFragment)
				return (ListView) f.getView();
		return null;
	}

	/** Opens the download screen and chooses the Bluetooth connector in the menu. */
	private void openScreen() {
		screen = Robolectric.buildActivity(AMain_.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.menu_setup_tacho_connector_type);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the connector dialog is checked and then confirmed with OK; idling lets the
		// dialog's handler finish before the test goes on.
		shadowOf(menu).clickOnItem(1);
		menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void download(int option) {
		// setItemChecked marks the row without a click, and onDoDownload, called directly with a
		// null view as a button handler would be, reads that checked position.
		tachoList().setItemChecked(option, true);
		screen.onDoDownload(null);
	}

	/** The user picks the cable among the paired devices. */
	private void pickPairedCable() {
		BluetoothDeviceListActivity_ list = bt.openDeviceList(screen);
		// Position 0 of the paired-devices list; returnResult then hands the list activity's
		// result back to the screen.
		shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
		bt.returnResult(screen, list);
	}

	private String result() {
		String finished = screen.getString(R.string.title_operation_finished);
		// Waits for the finishing dialog specifically; progress dialogs and earlier alerts fail
		// the title check, so they are not mistaken for the result.
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& finished.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String lastProgress() {
		// Returns the message of the first ProgressDialog among the shown dialogs, or null if none
		// was shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				return shadowOf((ProgressDialog) d).getMessage().toString();
		return null;
	}

	/** The file the server got, once the app no longer holds it as pending. */
	private String uploaded() {
		Ui.await(() -> server.server.uploads().size() == 1 && SharedFileRepository.getInstance(screen).countFiles() == 0, 10000);
		return server.server.uploads().get(0).fields.get("fileName");
	}

	/** The unit's TransferData requests (TREP and parameters), in order. */
	private static List<String> transfers(VehicleUnit unit) {
		// Keeps the requests with that prefix whose characters 8 and 9 are "36", then drops their
		// first 10 characters and last 2. For a 16-character request, characters 10 to 13 remain.
		return unit.received().stream().filter(r -> r.startsWith("80EEF0") && r.substring(8, 10).equals("36"))
				.map(r -> r.substring(10, r.length() - 2)).collect(Collectors.toList());
	}

	/**
	 * Keeps only the requests starting with "02", the per-day requests.
	 */
	private static List<String> days(List<String> transfers) {
		return transfers.stream().filter(s -> s.startsWith("02")).collect(Collectors.toList());
	}

	@Test
	public void fullDownloadWithoutSpeedAsksToTurnBluetoothOn() {
		VehicleUnit unit = bt.plug(unitData());
		bt.adapter(false, true);
		openScreen();
		shadowOf(screen).clickMenuItem(R.id.menu_setup_vuparts);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 2 of the VU-parts dialog is toggled before OK; this is why the transfers below must
		// lack "04".
		AlertDialog parts = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(parts).clickOnItem(2);
		parts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		download(FULL);
		// The enable request exists only once download has started, and the device list opens only
		// after it is answered, so these steps must come in this order.
		bt.answerEnable(screen, true);
		pickPairedCable();

		assertEquals(screen.getString(R.string.operationok), result());
		assertEquals(screen.getString(R.string.message_extract_finished), lastProgress());
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		List<String> t = transfers(unit);
		assertTrue(t.toString(), t.contains("01") && t.contains("05") && t.contains("03") && !t.contains("04"));
		// Five day requests, one per day from the first recorded day (three days ago) to tomorrow.
		assertEquals(5, days(t).size());
	}

	@Test
	public void betweenDatesWithTheCableFoundByAScan() {
		VehicleUnit unit = bt.plug(unitData());
		bt.adapter(true, false);
		openScreen();
		pickDate(true, daysAgo(3));
		pickDate(false, daysAgo(2));
		download(BETWEEN_DATES);
		// Opening the list starts discovery. The test then broadcasts the cable as found and
		// discovery as finished, and idles so the receivers fill new_devices before row 0 is
		// clicked.
		BluetoothDeviceListActivity_ list = bt.openDeviceList(screen);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bt.cable));
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) list.findViewById(R.id.new_devices)).performItemClick(0);
		bt.returnResult(screen, list);

		assertEquals(screen.getString(R.string.operationok), result());
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		List<String> days = days(transfers(unit));
		// The start date in seconds minus 1440, as 8 hex digits after "02". For example, a start
		// of 1700000000000 ms gives 1700000000 - 1440 = 1699998560, which is "026553EB60".
		assertEquals(String.format("02%08X", screen.getStartDate().getTime() / 1000 - 1440), days.get(0));
		// The picked dates, three and two days ago, give two day requests.
		assertEquals(2, days.size());
	}

	private void pickDate(boolean start, LocalDate date) {
		if (start)
			screen.onShowDatePickerStartDialog(null);
		else
			screen.onShowDatePickerEndDialog(null);
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, hence the minus one. The idles let the dialog appear
		// after the show and let the OK listener store the date.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cancelledDeviceListOrBluetoothRefusedEndsWithTheirMessage() {
		bt.plug(unitData());
		bt.adapter(true, true);
		openScreen();
		download(FULL);
		BluetoothDeviceListActivity_ list = bt.openDeviceList(screen);
		list.onBackPressed();
		bt.returnResult(screen, list);
		assertEquals(screen.getString(R.string.operationerror) + " " + screen.getString(R.string.bt_not_device_selected), result());
		// Dismissing and resetting the first result makes the next result() wait for the new
		// dialog instead of returning the old one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();

		bt.adapter(false, true);
		download(FULL);
		bt.answerEnable(screen, false);
		assertEquals(screen.getString(R.string.operationerror) + " " + screen.getString(R.string.bt_not_enabled), result());
		// Neither attempt reached the server.
		assertEquals(0, server.server.uploads().size());
	}

	@Test
	public void unitNotAnsweringAtFirstIsReconnected() {
		// A short timeout lets the single ignored request fail quickly; restoreTimeout undoes it
		// after the test.
		Protocol.shortTimeout = 300;
		VehicleUnit unit = bt.plug(unitData());
		unit.ignore(0x81, VehicleUnit.ANY, 1);
		bt.adapter(true, true);
		openScreen();
		download(FULL);
		pickPairedCable();

		assertEquals(screen.getString(R.string.operationok), result());
		// Two requests start with "81": the one the unit ignored and the one sent on the new
		// connection.
		assertEquals(2, unit.received().stream().filter(r -> r.startsWith("81")).count());
		// Both connections are closed, and with them every thread that each one started.
		Ui.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("timeout checker")));
	}
}
