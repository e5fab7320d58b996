/*
 * Runs vehicle-unit downloads over the USB cable from start to end. Each test plugs a VehicleUnit
 * behind a UsbCable, opens AMain_, taps an option row and calls onDoDownload. It then reads the
 * finishing dialog's message, the name of the file the server received and the TransferData
 * requests the unit got. Before each test, bindService resets the app to a fresh install and binds
 * TachoFileExtractorService_; after each test, unplug restores Protocol.shortTimeout and stops the
 * cable. While download waits, it records the distinct progress messages that lastProgress reads.
 * downloadScreen covers the screen without a unit: page switching, help dialogs, date pickers,
 * checks on the choices and recreation.
 */
package com.callatec.opentach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.callatec.DatePickerFragment;
import com.callatec.DownloadType;
import com.callatec.R;
import com.callatec.android.component.CheckableLinearLayout;
import com.callatec.android.services.TachoFileExtractorService_;
import com.callatec.database.SharedFileRepository;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;
import com.callatec.testing.FreshApp;
import com.callatec.testing.ShadowUsbConnection;
import com.callatec.testing.UsbCablePlug;

import b.c.a.a.j.session.Protocol;
import standin.card.CardDescription;
import standin.card.TachoCard;
import standin.server.StandInServer;
import standin.vu.UnitData;
import standin.vu.UsbCable;
import standin.vu.VehicleUnit;

/**
 * Vehicle-unit downloads over the USB cable (the default connector) from the download screen to
 * the server: the unit and its cable on a USB device with bulk endpoints, each packet of the cable
 * one bulk transfer; then a unit that does not answer, a unit without the data asked for, the VU
 * parts option and the screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowUsbConnection.class, ShadowUsbConnection.Permissions.class }, qualifiers = "w360dp-h800dp")
public class VuDownloadTest {

	// Row positions on the tacho page's options list, which download converts to child indexes.
	private static final int FULL = 0, BETWEEN_DATES = 1, FROM_LAST = 2, DRIVER_CARD = 3;
	// Captured when the class loads, before any test lowers it; unplug writes it back.
	private static final long SHORT_TIMEOUT = Protocol.shortTimeout;

	@Rule
	public ServerRule server = new ServerRule();

	// Set by plug; transfers() reads unit, and unplug stops cable if one was plugged.
	private VehicleUnit unit;
	private UsbCable cable;
	private AMain_ screen;
	// Filled only inside download's wait, with consecutive repeats dropped; it keeps growing
	// across several downloads in one test.
	private final List<String> progress = new ArrayList<>();

	/** A freshly installed app; the extractor service bound as Android binds it: created, its binder handed to the app. */
	@Before
	public void bindService() throws ReflectiveOperationException {
		// The reset comes before the service is created, so the service starts against a freshly
		// installed app.
		FreshApp.reset();
		TachoFileExtractorService_ service = Robolectric.setupService(TachoFileExtractorService_.class);
		// Any bind to this component receives that service's binder, so the app drives the same
		// service instance the test created.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), TachoFileExtractorService_.class), service.onBind(new Intent()));
	}

	@After
	public void unplug() {
		Protocol.shortTimeout = SHORT_TIMEOUT;
		if (cable != null)
			cable.stop();
	}

	private static LocalDate daysAgo(int n) {
		// Counted in UTC, so the unit's days and the expected day requests agree whatever the
		// JVM's zone is.
		return LocalDate.now(ZoneOffset.UTC).minusDays(n);
	}

	// Activity is recorded for three days ago and for yesterday, with nothing for two days ago.
	// There is also one event and eight speed values starting at 09:30 yesterday.
	private static UnitData unitData() {
		return new UnitData().vin("WDB9634031L123456").registration(15, "1234ABC")
				.day(daysAgo(3).toString(), "00:00 rest", "07:30 work", "08:00 drive", "12:00 break", "12:45 drive", "17:00 rest")
				.day(daysAgo(1).toString(), "00:00 rest", "09:00 drive", "15:00 rest")
				.event(0x05, UnitData.utc(daysAgo(3) + " 08:00"), UnitData.utc(daysAgo(3) + " 08:01"))
				.speed(UnitData.utc(daysAgo(1) + " 09:30"), 0, 10, 20, 35, 50, 62, 70, 80);
	}

	private VehicleUnit plug(UnitData data) {
		unit = new VehicleUnit(data);
		cable = UsbCablePlug.plug(unit);
		return unit;
	}

	private void openScreen() {
		screen = Robolectric.buildActivity(AMain_.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Returns the root view of the first attached fragment of that class, or null if there is
	// none.
	private ListView list(Class<? extends Fragment> page) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return (ListView) f.getView();
		return null;
	}

	/** Taps the option on the tacho page (all on screen), presses download; returns the result dialog's message. */
	private String download(int option) {
		ListView options = list(MainPagerAdapter.MainDatesListFragment.class);
		// getChildAt takes an index among the visible children, so the list position is shifted by
		// the first visible position. For example, option 3 with position 1 at the top is child 2.
		options.performItemClick(options.getChildAt(option - options.getFirstVisiblePosition()), option, option);
		screen.onDoDownload(null);
		String finished = screen.getString(R.string.title_operation_finished);
		// Polls for up to 60000 while recording progress messages, and stops once the latest alert
		// has the finishing title.
		Ui.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog) {
					String m = String.valueOf(shadowOf((ProgressDialog) d).getMessage());
					// A message is added only when it differs from the last one recorded, so a
					// message seen over many polls is counted once.
					if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(m))
						progress.add(m);
				}
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			return a != null && finished.equals(String.valueOf(shadowOf(a).getTitle()));
		}, 60000);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The file the server got last, once the pending queue is empty. */
	private String uploaded() {
		TextView pending = screen.findViewById(R.id.pendingFilesCount);
		// Waits until the server has at least one upload and the screen's pending count reads "0",
		// then returns the newest upload's name.
		Ui.await(() -> !server.server.uploads().isEmpty() && "0".equals(pending.getText().toString()), 10000);
		List<StandInServer.Upload> uploads = server.server.uploads();
		return uploads.get(uploads.size() - 1).fields.get("fileName");
	}

	/** The row of the between-dates option, wherever the list is scrolled. */
	private View datesRow() {
		ListView options = list(MainPagerAdapter.MainDatesListFragment.class);
		// Uses the same position-to-child conversion as download.
		return options.getChildAt(BETWEEN_DATES - options.getFirstVisiblePosition());
	}

	private String lastProgress() {
		// Assumes download recorded at least one message; with none, it throws.
		return progress.get(progress.size() - 1);
	}

	/** The unit's TransferData requests (TREP and parameters), in order. */
	private List<String> transfers() {
		// Keeps the requests whose characters 8 and 9 are "36", then strips the first 10 and last
		// 2 characters.
		return unit.received().stream().filter(r -> r.substring(8, 10).equals("36"))
				.map(r -> r.substring(10, r.length() - 2)).collect(Collectors.toList());
	}

	/** The request for a day's activities from its start. */
	private static String day(LocalDate d) {
		// For example, 2024-03-04 starts at 1709510400 s in UTC, which is 0x65E50F00, so the
		// request reads "0265E50F00".
		return String.format("02%08X", d.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
	}

	private String ok() {
		return screen.getString(R.string.operationok);
	}

	private String error(int message) {
		return screen.getString(R.string.operationerror) + " " + screen.getString(message);
	}

	@Test
	public void fullDownload() {
		plug(unitData());
		openScreen();

		assertEquals(ok(), download(FULL));
		assertEquals(screen.getString(R.string.message_extract_finished), lastProgress());
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		// the second generation's overview is refused (21), then the overview, technical data, every day from the first to today, speed, events
		assertEquals(Arrays.asList("21", "01", "05", day(daysAgo(3)), day(daysAgo(2)), day(daysAgo(1)), day(daysAgo(0)),
				day(daysAgo(-1)), "04", "03"), transfers());
	}

	@Test
	public void fromLastDownload() {
		// Milliseconds are cut to whole minutes and turned into seconds, then two days are taken
		// off. For example, 1709510461234 ms gives 1709510460 s, and minus 172800 that is
		// 1709337660.
		long last = System.currentTimeMillis() / 60000 * 60 - 2 * 86400;
		plug(unitData().lastDownload(last, "ACME"));
		openScreen();

		assertEquals(ok(), download(FROM_LAST));
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		// Index 3 is the first day request, after "21", "01" and "05"; it starts 1440 s before the
		// last download.
		assertEquals(String.format("02%08X", last - 1440), transfers().get(3));
		// two days and two more, as the app counts
		assertEquals(4, transfers().stream().filter(t -> t.startsWith("02")).count());
	}

	@Test
	public void betweenTwoDatesFromThePickers() {
		plug(unitData());
		openScreen();
		pickDate(R.id.datestart, daysAgo(3));
		pickDate(R.id.dateend, daysAgo(2));

		assertEquals(ok(), download(BETWEEN_DATES));
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		// Keeps the day requests only. The first one is checked below by adding 1440 back and
		// dividing by 86400: a request at 1709508960 gives 1709510400 / 86400 = 19786, the epoch
		// day of 2024-03-04.
		List<String> days = transfers().stream().filter(t -> t.startsWith("02")).collect(Collectors.toList());
		assertEquals(2, days.size());
		// from 1440 s before the start date (its time of day kept from the picker's first date)
		assertEquals(daysAgo(3).toEpochDay(), (Long.parseLong(days.get(0).substring(2), 16) + 1440) / 86400);
	}

	@Test
	public void driverCardInTheUnit() {
		TachoCard card = new TachoCard(new CardDescription().cardNumber("E123456789012300").holder("GARCIA", "JUAN")
				.day(daysAgo(2).toString(), 310, 0, CardDescription.BREAK, 420, CardDescription.DRIVE));
		// The card's process method is given to the unit as the card in its slot.
		plug(unitData().cardInSlot(card::process));
		openScreen();

		assertEquals(ok(), download(DRIVER_CARD));
		assertEquals(screen.getString(R.string.message_extract_finished), lastProgress());
		assertTrue(uploaded().startsWith("C_E123456789012300_"));
		// A driver-card download sends only these three requests, with no day requests.
		assertEquals(Arrays.asList("21", "01", "06"), transfers());
	}

	@Test
	public void unitNotAnsweringEndsWithTheTimeOutMessage() {
		// With a timeout of 100 and the unit ignoring ten matching requests, the failure comes
		// quickly; unplug restores the timeout for later tests.
		Protocol.shortTimeout = 100;
		plug(unitData()).ignore(0x36, 0x06, 10);
		openScreen();

		assertEquals(error(R.string.error_extract_noresponsefromvu), download(DRIVER_CARD));
		assertEquals(0, server.server.uploads().size());
	}

	@Test
	public void unitWithoutTheRequestedData() {
		plug(unitData());
		openScreen();

		// The plain unitData has no card in the slot and no last download, so both options fail.
		// Dismissing and resetting between them makes the second download wait for its own dialog.
		assertEquals(error(R.string.error_vu_code_conditionsNotCorrect), download(DRIVER_CARD));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		assertEquals(error(R.string.error_extract_vu_noinfolastdownload), download(FROM_LAST));
		assertEquals(0, server.server.uploads().size());
	}

	@Test
	public void vuPartsOptionLimitsTheFullDownload() {
		plug(unitData());
		openScreen();
		shadowOf(screen).clickMenuItem(R.id.menu_setup_vuparts);
		shadowOf(Looper.getMainLooper()).idle(); // laid out: the boxes show the stored parts
		AlertDialog parts = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(parts).clickOnItem(0); // activities off
		shadowOf(parts).clickOnItem(2); // speed off
		parts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(ok(), download(FULL));
		assertTrue(uploaded().startsWith("V_1234ABC_E_"));
		// Without activities or speed, there are no "02" day requests and no "04".
		assertEquals(Arrays.asList("21", "01", "05", "03"), transfers());
	}

	@Test
	public void downloadScreen() {
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		ListView entries = welcome.findViewById(R.id.listView);
		// The entry's row comes from the adapter's own position for it, and the row view is built
		// by the adapter, so the click does not depend on the list's layout.
		int entry = ((android.widget.ArrayAdapter<MenuEntry>) entries.getAdapter()).getPosition(MenuEntry.DOWNLOAD_TACHO_CARD);
		entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
		Intent[] started = new Intent[1];
		// besides the runtime permissions the welcome screen asks for
		Ui.await(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null && started[0].getComponent() != null
				&& AMain_.class.getName().equals(started[0].getComponent().getClassName()), 10000);

		// With the server stopped, the file inserted next stays pending, so the new screen's count
		// reads 1.
		server.server.stop();
		SharedFileRepository.getInstance(welcome).insertFile("V_PENDING.TGD", new byte[] { 1 }, new Date(), null, null);
		// Built from the intent the welcome screen started; the controller is kept so the screen
		// can be recreated at the end.
		ActivityController<AMain_> controller = Robolectric.buildActivity(AMain_.class, started[0]).setup();
		screen = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) screen.findViewById(R.id.pendingFilesCount)).getText().toString());

		// the pages by their headers and by a swipe
		ViewPager pager = screen.findViewById(R.id.pager);
		CheckableLinearLayout tacho = screen.findViewById(R.id.tachoDownloadCheckable), reader = screen.findViewById(R.id.electorDownloadCheckable);
		// Each header click switches the pager page and moves the checked state between the two
		// headers; idling lets the page change finish.
		reader.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pager.getCurrentItem() == 1 && reader.isChecked() && !tacho.isChecked());
		tacho.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pager.getCurrentItem() == 0 && tacho.isChecked() && !reader.isChecked());
		// The swipe must have the same effect as the reader header's click.
		swipeLeft(pager);
		assertTrue(pager.getCurrentItem() == 1 && reader.isChecked() && !tacho.isChecked());
		tacho.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// each option's help
		ListView options = list(MainPagerAdapter.MainDatesListFragment.class);
		// getChildAt(i) assumes every option row is on screen, which the 800dp-high qualifier
		// provides. Each help dialog is closed through its own button before the next one opens.
		for (int i = 0; i < DownloadType.listOptions.length; i++) {
			options.getChildAt(i).findViewById(R.id.button_help).performClick();
			Dialog help = ShadowDialog.getLatestDialog();
			assertEquals(screen.getString(DownloadType.listOptions[i].getListTextRes()), ((TextView) help.findViewById(R.id.title)).getText().toString());
			assertEquals(screen.getString(DownloadType.listOptions[i].getDescriptionRes()), ((TextView) help.findViewById(R.id.text)).getText().toString());
			help.findViewById(R.id.button_help).performClick();
		}

		// the dates row shows the picked dates
		pickDate(R.id.datestart, LocalDate.of(2024, 3, 4));
		pickDate(R.id.dateend, LocalDate.of(2024, 3, 9));
		// The picked dates are shown as day/month/two-digit year.
		assertEquals("04/03/24", ((TextView) datesRow().findViewById(R.id.datestart)).getText().toString());
		assertEquals("09/03/24", ((TextView) datesRow().findViewById(R.id.dateend)).getText().toString());
		// a row scrolled into another option's place shows that option's panel
		View recycled = options.getAdapter().getView(BETWEEN_DATES, options.getAdapter().getView(0, null, options), options);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.paneldates).getVisibility());
		recycled = options.getAdapter().getView(0, recycled, options);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.space_nodates).getVisibility());

		// download with no option picked, then with a date missing
		options.clearChoices();
		screen.onDoDownload(null);
		assertEquals(screen.getString(R.string.no_selection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		options.performItemClick(datesRow(), BETWEEN_DATES, BETWEEN_DATES);
		ReflectionHelpers.setField(screen, "endDate", null);
		screen.onDoDownload(null);
		assertEquals(screen.getString(R.string.no_dates), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// turned with a date picker open: the screen comes back, the picker closed
		screen.onShowDatePickerStartDialog(null);
		shadowOf(Looper.getMainLooper()).idle();
		screen = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DatePickerFragment));
	}

	private static void swipeLeft(View view) {
		// Starts at 90% of the width and makes ten moves of 8% each, 10 ms apart, to 10% (0.9 -
		// 0.08 × 10), then lifts at 110 ms; the last idle lets the pager settle on the next page.
		long t = SystemClock.uptimeMillis();
		float w = view.getWidth(), y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a date of the between-dates row and picks the date in the picker. */
	private void pickDate(int which, LocalDate date) {
		datesRow().findViewById(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, hence the minus one. The idles let the dialog appear
		// and then let the OK listener update the row.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
