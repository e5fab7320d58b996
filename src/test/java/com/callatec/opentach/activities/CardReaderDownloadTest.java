/*
 * Downloads a driver card through an emulated USB CCID reader. ShadowUsbConnection plugs a device
 * whose bulk writes and reads go to a CcidReader holding the TachoCard, and AMain_ is switched to
 * its card-reader page, where the first row and the download button start the read. Each test
 * waits for the finishing dialog and checks its message and, where relevant, the progress message,
 * the upload and the reader's broadcast receivers. The DeviceParcel shadow and a new AsyncTask
 * executor for each test keep Robolectric's parcel and its shared executor from failing or
 * blocking the tests; ShadowUsbConnection is reset after each one.
 */
package com.callatec.opentach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.callatec.R;
import com.callatec.database.SharedFileRepository;
import com.callatec.testing.ServerRule;
import com.callatec.testing.ShadowUsbConnection;
import com.callatec.testing.Ui;

import standin.card.CardDescription;
import standin.card.CcidReader;
import standin.card.TachoCard;

/** Driver card from a USB card reader on the download screen: the ACS reader, else the Alcor one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowUsbConnection.class, ShadowUsbConnection.Permissions.class, CardReaderDownloadTest.DeviceParcel.class })
public class CardReaderDownloadTest {

	// Vendor ids given to ShadowUsbConnection.plug; which reader code the app uses follows from
	// the one plugged.
	private static final int ACS = 0x072F, ALCOR = 0x058F;

	/**
	 * The Alcor reader logs more bytes of a device's parcel than a device writes, which
	 * Robolectric's Parcel refuses: the parcel gets zeros to read instead.
	 */
	@Implements(UsbDevice.class)
	public static class DeviceParcel {
		@Implementation
		protected void writeToParcel(Parcel parcel, int flags) {
			// Writes 64 zero ints (256 bytes) and rewinds to the starting position, so any later
			// reads from there find zeros instead of running past the end.
			int at = parcel.dataPosition();
			for (int i = 0; i < 64; i++)
				parcel.writeInt(0);
			parcel.setDataPosition(at);
		}
	}

	@Rule
	public ServerRule server = new ServerRule();

	private AMain_ screen;

	/** AsyncTask's serial executor outlives a test: a task an earlier test left blocked must not hold these up. */
	@Before
	public void ownExecutor() {
		// Gives each test its own single-thread executor in place of the shared serial one.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
	}

	@After
	public void unplug() {
		ShadowUsbConnection.reset();
	}

	// The card number and the 2024-03-04 day reappear in the expected upload name; gen2 chooses
	// whether the card has a second generation.
	private static TachoCard card(boolean gen2) {
		return new TachoCard(new CardDescription().cardNumber("E123456789012300").holder("GARCIA", "JUAN")
				.secondGeneration(gen2).day("2024-03-04", 310, 0, CardDescription.BREAK, 420, CardDescription.DRIVE));
	}

	/** Plugs a reader holding the card (or none), downloads from the card-reader page; returns the result dialog. */
	private AlertDialog download(int vendor, TachoCard card) {
		CcidReader reader = new CcidReader(card);
		ShadowUsbConnection.plug(vendor, 0x0B, new ShadowUsbConnection.Device() {
			// The read timeout is ignored; the reader answers at once with up to len bytes.
			public int write(byte[] data, int len) {
				return reader.write(data, len);
			}

			public int read(byte[] buf, int len, int timeout) {
				return reader.read(buf, len);
			}
		});
		screen = Robolectric.buildActivity(AMain_.class).setup().get();
		screen.findViewById(R.id.electorDownloadCheckable).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = null;
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (f instanceof MainPagerAdapter.MainListFragment)
				list = (ListView) f.getView();
		// The row passed is built by the adapter rather than taken from the list's children, so
		// the click does not depend on the list having been laid out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// the download button, beside the pending count
		((ViewGroup) screen.findViewById(R.id.pendingFilesCount).getParent()).getChildAt(2).performClick();
		String finished = screen.getString(R.string.title_operation_finished);
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& finished.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	// Builds the failure message the way the result dialog shows it: the generic error text, a
	// space, then the reason string.
	private String failed(int reason) {
		return screen.getString(R.string.operationerror) + " " + screen.getString(reason);
	}

	/** The card readers' broadcast receivers still registered. */
	private static long readerReceivers() {
		// Counts the registered receivers whose class name contains "UsbCardReader"; zero after a
		// download means they were unregistered.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getName().contains("UsbCardReader")).count();
	}

	private String lastProgress() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				return shadowOf((ProgressDialog) d).getMessage().toString();
		return null;
	}

	private void assertUploaded() {
		// until the queue is empty too: its singletons outlive the test
		Ui.await(() -> server.server.uploads().size() == 1 && SharedFileRepository.getInstance(screen).countFiles() == 0);
		assertEquals("C_E123456789012300_D_20240304_0700.TGD", server.server.uploads().get(0).fields.get("fileName"));
	}

	@Test
	public void acsReaderDownloadsTheCardAndUploadsIt() {
		AlertDialog result = download(ACS, card(true));

		assertEquals(screen.getString(R.string.OperationFinishOK), message(result));
		assertEquals(screen.getString(R.string.message_extract_sc_data), lastProgress());
		assertUploaded();
		assertEquals(0, readerReceivers());
	}

	@Test
	public void alcorReaderDownloadsTheCardAndUploadsIt() {
		AlertDialog result = download(ALCOR, card(true));

		assertEquals(screen.getString(R.string.OperationFinishOK), message(result));
		assertEquals(screen.getString(R.string.message_extract_sc_data), lastProgress());
		assertUploaded();
	}

	@Test
	public void readerWithoutCardShowsTheNoCardMessage() {
		AlertDialog result = download(ALCOR, null);

		assertEquals(failed(R.string.error_extract_sc_nocard), message(result));
		assertTrue(server.server.uploads().isEmpty());
	}

	@Test
	public void refusedPermissionShowsTheAppsMessage() {
		// Set before download, so the USB permission request is answered with a refusal.
		ShadowUsbConnection.permissionAnswer = false;

		AlertDialog result = download(ACS, card(true));

		assertEquals(failed(R.string.no_permissions), message(result));
		assertEquals(0, readerReceivers());
	}

	@Test
	public void cardWithoutSecondGenerationIsDownloadedWithTheFirstOnly() throws Exception {
		AlertDialog result = download(ACS, card(false));

		assertEquals(screen.getString(R.string.OperationFinishOK), message(result));
		assertUploaded();
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(server.server.uploads().get(0).file.toPath()));
		// Each record is read as a 2-byte field, a byte that must be below 2, and a 2-byte length
		// masked to 0 to 65535, after which the body is skipped. For example, the bytes 05 01 00
		// 00 10 give a length of 16, and the next record starts 16 bytes later.
		while (file.hasRemaining()) {
			file.getShort();
			assertTrue(file.get() < 2);
			int length = file.getShort() & 0xFFFF;
			file.position(file.position() + length);
		}
	}
}
