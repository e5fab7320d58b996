package com.callatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.callatec.android.activities.SetupUserSettings_;
import com.callatec.dto.UserSettings;
import com.callatec.opentach.activities.AMain_;
import com.callatec.opentach.activities.AWelcome_;
import com.callatec.tacho.DefaultServerApiClient;
import com.callatec.testing.FreshApp;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;

import standin.server.StandInServer;
import valrotix.data.TachoFiles;

/** The jobs that talk to the company's server, driven from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The card file that the delivery tests upload. Its bytes must arrive unchanged.
	 */
	private final byte[] cardFile = TachoFiles.card(false, false, 1709644020L);

	@Before
	public void freshApp() throws Exception {
		FreshApp.reset();
	}

	@Test
	public void userSettingsFetchTheCompaniesAndSaveTheChosenOne() {
		// The settings activity is built from the intent that the welcome menu started, so it
		// receives the same extras the app passed.
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		shadowOf(welcome).clickMenuItem(R.id.menu_setup_user_settings);
		SetupUserSettings_ settings = Robolectric.buildActivity(SetupUserSettings_.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		// button3 submits the user and password and fetches the company list, which fills the
		// spinner once the reply arrives.
		signIn(settings, "jgarcia", "secret1");
		Spinner companies = settings.findViewById(R.id.companiesCombo);
		Ui.await(() -> companies.getAdapter().getCount() == 2);
		companies.setSelection(1);
		// button1 saves the chosen company with the credentials and closes the screen.
		settings.findViewById(R.id.button1).performClick();

		assertTrue(settings.isFinishing());
		UserSettings saved = SingletonPreferenceStore.getInstance(settings).getUserSettings();
		assertEquals(Arrays.asList("jgarcia", "secret1", "A87654325", "Logistica Levante SA"),
				Arrays.asList(saved.getUser(), saved.getPassword(), saved.getCompany().getCif(), saved.getCompany().getName()));
	}

	@Test
	public void aWrongPasswordShowsTheCompaniesError() {
		SetupUserSettings_ settings = Robolectric.buildActivity(SetupUserSettings_.class).setup().get();
		// The server refuses the wrong password, and the error dialog shows the
		// E_GETTING_COMPANIES text.
		signIn(settings, "jgarcia", "wrong");
		assertEquals(settings.getString(R.string.E_GETTING_COMPANIES), messageOnScreen());
	}

	@Test
	public void displayIdShowsTheDeviceUuid() {
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		shadowOf(welcome).clickMenuItem(R.id.menu_display_id);
		assertEquals(CallaTecApp_.getAppInstance().getDeviceUuid(), messageOnScreen());
	}

	@Test
	public void aDeliveredDownloadIsUploadedWithItsNameAndPositionThenLeavesTheQueue() throws Exception {
		AMain_ main = Robolectric.buildActivity(AMain_.class).setup().get();
		// The last known GPS fix is latitude 42.34, longitude -3.7, accuracy 8 m. It is expected
		// back both in the upload's inputParameters and as a reported position.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(42.34);
		fix.setLongitude(-3.7);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is UTC+9. A download time written as local time and read as UTC would be 32400000
		// ms off, far outside the 600000 ms check below.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the download time still goes in UTC
		try {
			SingletonExporter.getInstance(main).deliver(main, cardFile);
			TextView pending = main.findViewById(R.id.pendingFilesCount);
			// The wait ends only when all three are true: one upload, an empty queue on screen,
			// and one reported position.
			Ui.await(() -> server.server.uploads().size() == 1 && "0".equals(pending.getText().toString())
					&& server.server.formApi().positions().size() == 1);
		} finally {
			// The default zone is JVM-wide, so it is restored even when the wait fails.
			TimeZone.setDefault(zone);
		}

		StandInServer.Upload upload = server.server.uploads().get(0);
		// The file name sent is the one the client derives from the card bytes.
		assertEquals(DefaultServerApiClient.getInstance(main).detectFileName(cardFile), upload.fields.get("fileName"));
		assertTrue(upload.fields.get("fileName").startsWith("C_E123456789012301_E_"));
		assertTrue(upload.fields.get("inputParameters"), upload.fields.get("inputParameters")
				.matches(".*\"latitude\":\"42.34\",\"longitude\":\"-3.7\".*"));
		Matcher sent = Pattern.compile("\"downloadDateTime\":\"([^\"]+)\"").matcher(upload.fields.get("inputParameters"));
		assertTrue(sent.find());
		// Instant.parse reads the sent value as an instant, which must lie within 10 minutes
		// (600000 ms) of now.
		assertTrue(sent.group(1), Math.abs(Instant.parse(sent.group(1)).toEpochMilli() - System.currentTimeMillis()) < 600000);
		assertArrayEquals(cardFile, Files.readAllBytes(upload.file.toPath()));
		// The position row holds the device UUID, the latitude and longitude as sent, and the
		// accuracy as the float 8 printed as 8.0.
		assertEquals(Arrays.asList(CallaTecApp_.getAppInstance().getDeviceUuid(), "42.34", "-3.7", "8.0"),
				Arrays.asList(server.server.formApi().positions().get(0)));
	}

	@Test
	public void aFileThatCannotBeUploadedStaysPendingUntilRemovedFromTheMenu() throws Exception {
		// With the server stopped, the upload must fail and the file stays in the queue.
		server.server.stop();
		AMain_ main = Robolectric.buildActivity(AMain_.class).setup().get();
		SingletonExporter.getInstance(main).deliver(main, cardFile);
		// Waits up to 10 s for each upload-queue thread to end, so the failed attempt is over
		// before the counter is read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("upload-queue".equals(t.getName()))
				t.join(10000);
		TextView pending = main.findViewById(R.id.pendingFilesCount);
		// Idling lets the counter update posted to the main thread reach the view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", pending.getText().toString());

		// Removing the files that were never uploaded brings the counter back to 0 and shows
		// OperationFinishOK.
		shadowOf(main).clickMenuItem(R.id.menu_remove_no_uploaded_files);
		Ui.await(() -> "0".equals(pending.getText().toString()));
		assertEquals(main.getString(R.string.OperationFinishOK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void welcomeUploadLocalFileSendsItToTheCloudWithItsNoteAndProgress() throws Exception {
		// A 100000-byte file of zeros in external storage, to be chosen from the file picker.
		Files.write(new File(Environment.getExternalStorageDirectory(), "albaran.pdf").toPath(), new byte[100000]);
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		ListView list = welcome.findViewById(R.id.listView);
		// Clicking the first entry of the welcome list opens the file picker.
		list.performItemClick(null, 0, 0);
		pick("albaran.pdf");
		uploadWithNote("Entrega nº 42");

		Ui.await(() -> welcome.getString(R.string.FileSent).equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.Upload upload = server.server.uploads().get(0);
		// A cloud upload carries the note and the device UUID as pin, and the stored file keeps
		// its 100000 bytes.
		assertEquals(Arrays.asList("cloud", "Entrega nº 42", CallaTecApp_.getAppInstance().getDeviceUuid(), 100000L),
				Arrays.asList(upload.kind, upload.fields.get("note"), upload.fields.get("pin"), upload.file.length()));
		// The first ProgressDialog shown must have reached 100.
		assertEquals(100, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
				.mapToInt(d -> ((ProgressDialog) d).getProgress()).findFirst().getAsInt());
	}

	@Test
	public void aSharedFileGoesToTheCloudUploadAndAnEmptyOneIsRefused() throws Exception {
		File empty = new File(Environment.getExternalStorageDirectory(), "vacio.txt");
		empty.createNewFile();
		// The shared stream is a file URI to an empty file.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(empty));
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class, share).setup().get();
		uploadWithNote("");

		// For this empty shared file the cloud_need_register_message text is shown, and nothing
		// reaches the server.
		assertEquals(welcome.getString(R.string.cloud_need_register_message), messageOnScreen());
		assertTrue(server.server.uploads().isEmpty());
	}

	@Test
	public void uploadLocalTgdFileDeliversItLikeADownloadFromEitherScreen() throws Exception {
		Files.write(new File(Environment.getExternalStorageDirectory(), "C_E123.TGD").toPath(), cardFile);
		Files.write(new File(Environment.getExternalStorageDirectory(), "empty.TGD").toPath(), new byte[0]);
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		shadowOf(welcome).clickMenuItem(R.id.menu_upload_local_tgd_file);
		pick("C_E123.TGD");
		// From the welcome screen the chosen .TGD goes up and the FileSent toast shows.
		Ui.await(() -> server.server.uploads().size() == 1 && "Fichero enviado".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(cardFile, Files.readAllBytes(server.server.uploads().get(0).file.toPath()));

		// from the download screen, an empty file: no name can be read from it, it goes up as PDAFile.TGD
		AMain_ main = Robolectric.buildActivity(AMain_.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_upload_local_tgd_file);
		// The picker belongs to the download screen, because its dialog's base context is main.
		assertSame(main, ((ContextThemeWrapper) latest().getContext()).getBaseContext());
		pick("empty.TGD");
		TextView pending = main.findViewById(R.id.pendingFilesCount);
		// The wait needs the second upload and the pending counter back at 0.
		Ui.await(() -> server.server.uploads().size() == 2 && "0".equals(pending.getText().toString()));
		assertEquals("PDAFile.TGD", server.server.uploads().get(1).fields.get("fileName"));
		assertEquals(0, server.server.uploads().get(1).file.length());
	}

	/**
	 * button3 is the button that fetches the companies once the user and password are typed.
	 */
	private static void signIn(SetupUserSettings_ settings, String user, String password) {
		((EditText) settings.findViewById(R.id.user)).setText(user);
		((EditText) settings.findViewById(R.id.password)).setText(password);
		settings.findViewById(R.id.button3).performClick();
	}

	/** The message of the latest dialog once one that is not a progress dialog shows one. */
	private static String messageOnScreen() {
		// The latest dialog is looked up again at each poll. ProgressDialog extends AlertDialog,
		// so a progress dialog is skipped until a dialog carrying a message takes its place.
		Ui.await(() -> !(latest() instanceof ProgressDialog) && latest() != null && shadowOf(latest()).getMessage() != null);
		return shadowOf(latest()).getMessage().toString();
	}

	/**
	 * Callers check the result for null before using it.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the named entry of the file chooser on screen. */
	private static void pick(String name) {
		// Waits until the latest dialog lists the name, then clicks it by its index in that list.
		// Idling lets the click's work posted to the main thread run.
		Ui.await(() -> latest() != null && shadowOf(latest()).getItems() != null
				&& Arrays.asList(shadowOf(latest()).getItems()).contains(name));
		AlertDialog chooser = latest();
		shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf(name));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the note into the description prompt on screen and presses OK. */
	private static void uploadWithNote(String note) {
		// Waits for a dialog whose custom view is an EditText, the description prompt. The note is
		// set on that field before OK is pressed.
		Ui.await(() -> latest() != null && shadowOf(latest()).getView() instanceof EditText);
		AlertDialog prompt = latest();
		((EditText) shadowOf(prompt).getView()).setText(note);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
