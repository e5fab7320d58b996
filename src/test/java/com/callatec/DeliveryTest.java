package com.callatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;

import com.callatec.opentach.activities.AMain_;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;
import com.callatec.transport.ConnectionType;
import com.callatec.util.FileLogger;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import app.valrotix.core.vu.extract.VuException;
import valrotix.data.Generation;
import valrotix.data.TachoFiles;

/**
 * Delivery by mail app, FTP and debug mail, the send-log option and the delivery options, against
 * a local SMTPS server (GreenMail) and FTP server (Apache FtpServer) on the manifest's Smtp.* and
 * Ftp.* settings.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeliveryTest {

	/**
	 * Serves as the FTP user's home directory, so a stored file shows up in temp.getRoot(). JUnit
	 * deletes it after each test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Holds the exact bytes that every delivery path must reproduce, whether read back from disk,
	 * from a zip entry, from FTP or from a mail part.
	 */
	private final byte[] unit = TachoFiles.unit(Generation.FIRST);
	private final GreenMail smtp;
	private final SSLContext platformTls;
	private FtpServer ftp;
	private AMain_ main;

	/**
	 * The constructor runs before setUp for each test, so platformTls holds the platform default
	 * before setUp replaces it. The SMTPS server listens on loopback port 18465 and is given up to
	 * 20000 ms to start.
	 */
	public DeliveryTest() throws Exception {
		platformTls = SSLContext.getDefault();
		ServerSetup setup = new ServerSetup(18465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
		setup.setServerStartupTimeout(20000);
		smtp = new GreenMail(setup);
	}

	@Before
	public void setUp() throws Exception {
		// External storage is marked as mounted so the app can write to Downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as on a device, Downloads lies in the external storage
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		// Clears any state left over from an earlier test before the activity is built.
		freshInstall();
		// the test server's certificate is self-signed
		SSLContext tls = SSLContext.getInstance("TLS");
		// DummyTrustManager accepts the server's certificate. Passing null key managers and a null
		// random source leaves those at their defaults.
		tls.init(null, new TrustManager[] {new DummyTrustManager()}, null);
		// setDefault is JVM-wide, so tearDown must put platformTls back or later tests would keep
		// the trusting context.
		SSLContext.setDefault(tls);
	}

	/** The app's singletons and FileProvider's paths outlive a test's Application: no choice stored, no paths kept. */
	private static void freshInstall() throws Exception {
		// Clears the app's stored choices. commit writes synchronously, so the clear has taken
		// effect before the next test starts.
		SingletonPreferenceStore.getInstance(CallaTecApp_.getAppInstance()).context
				.getSharedPreferences("OpentachPreferences", 0).edit().clear().commit();
		// FileProvider keeps its parsed paths in a private static map. Clearing it by reflection
		// makes the paths be read again for the new Application.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
	}

	/**
	 * ftp stays null unless a test called startFtp, because each test has its own instance.
	 */
	@After
	public void tearDown() throws Exception {
		freshInstall();
		SSLContext.setDefault(platformTls);
		smtp.stop();
		if (ftp != null)
			ftp.stop();
	}

	/**
	 * Returns the live metaData bundle of the installed package info, so values put into it change
	 * what the package manager reports. Tests write to it before start().
	 */
	private Bundle meta() {
		OpentachApplication app = CallaTecApp_.getAppInstance();
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	/**
	 * setup() takes the activity through create, start and resume. Idling the main looper then
	 * runs whatever startup posted. The stored main is what deliver, sendLogShown and choose work
	 * on.
	 */
	private AMain_ start() {
		main = Robolectric.buildActivity(AMain_.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Each call builds a new server on loopback port 18021 with user tacho/tacho. Without
	 * WritePermission the user can log in but cannot store, which the FTP test uses to force a
	 * refused upload.
	 */
	private void startFtp(boolean writable) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(18021);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("tacho");
		user.setPassword("tacho");
		user.setHomeDirectory(temp.getRoot().getPath());
		if (writable)
			user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	/**
	 * Needs start() first, because main is set only there.
	 */
	private void deliver() throws Exception {
		SingletonExporter.getInstance(main).deliver(main, unit);
	}

	/**
	 * Asserts the first entry's name, then returns only that entry's bytes; readAllBytes on a
	 * ZipInputStream stops at the end of the current entry.
	 */
	private static byte[] unzip(InputStream in, String entry) throws Exception {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			assertEquals(entry, zip.getNextEntry().getName());
			return zip.readAllBytes();
		}
	}

	@Test
	public void mailModeSavesTheNamedFileAndItsZipInDownloadsAndSharesTheZip() throws Exception {
		meta().putString("AppMode", "TachoCable");
		start();
		deliver();

		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String[] names = downloads.list();
		// After sorting, the .DDD name comes before the same name with .zip added, so names[0] is
		// the raw file and names[1] its zip.
		Arrays.sort(names);
		assertEquals(2, names.length);
		// The name is M_ followed by eight digits, four digits, the registration and the VIN, with
		// a .DDD extension.
		assertTrue(names[0], names[0].matches("M_\\d{8}_\\d{4}_1234BCD_VF1234567890ABCDE\\.DDD"));
		assertEquals(names[0] + ".zip", names[1]);
		assertArrayEquals(unit, Files.readAllBytes(new File(downloads, names[0]).toPath()));

		// The share goes out as a chooser that wraps the ACTION_SEND intent; the zip's URI is in
		// the inner intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.callatec.fileprovider/download/" + names[1], uri.toString());
		assertArrayEquals(unit, unzip(new FileInputStream(new File(downloads, names[1])), names[0]));
	}

	@Test
	public void ftpModeStoresTheFileUnderItsNameAndARefusedStoreGivesTheError() throws Exception {
		start();
		// The send mode is switched after start() and before the FTP server is up; the delivery
		// reads it at send time.
		SingletonPreferenceStore.getInstance(main).setSendMode(PreferenceStore.SendMode.FTP);
		startFtp(true);
		deliver();
		String[] names = temp.getRoot().list();
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("M_\\d{8}_\\d{4}_1234BCD_VF1234567890ABCDE\\.DDD"));
		assertArrayEquals(unit, Files.readAllBytes(new File(temp.getRoot(), names[0]).toPath()));

		ftp.stop();
		// The server restarts on the same port without write permission, so the store is refused.
		startFtp(false);
		try {
			deliver();
			// AssertionError is not a VuException, so if deliver returns normally this error
			// escapes the catch and fails the test.
			throw new AssertionError("stored");
		} catch (VuException e) {
			assertEquals("ERROR_SENDING_FTP", e.getMessage());
		}
	}

	@Test
	public void withDebugMailADeliveryMailsTheFileAndTheZippedLog() throws Exception {
		meta().putBoolean("Debug.Mail", true);
		meta().putString("AppMode", "TachoCable");
		// Creates a mail user with login tacho@localhost and password tacho, which the app's mail
		// settings must match for the send to succeed.
		smtp.setUser("tacho@localhost", "tacho@localhost", "tacho");
		smtp.start();
		start();
		// Closes the current log file before writing the marker line. The assertion below expects
		// that line inside the zipped log attached to the mail.
		FileLogger.closeLogFile();
		FileLogger.debug("download started");
		deliver();

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("debug-recipient@mail.example", mails[0].getAllRecipients()[0].toString());
		Multipart parts = (Multipart) mails[0].getContent();
		// The mail has three parts. Part 1 is the zipped log and part 2 is the file; part 0 is not
		// checked.
		assertEquals(3, parts.getCount());
		String log = parts.getBodyPart(1).getFileName();
		assertTrue(log, log.matches("\\d{8}_\\d{6}\\.log\\.zip"));
		// The zip's entry name is the attachment name without its .zip suffix.
		assertTrue(new String(unzip(parts.getBodyPart(1).getInputStream(), log.replace(".zip", ""))).contains("download started"));
		assertEquals("thefile.tgd", parts.getBodyPart(2).getFileName());
		assertArrayEquals(unit, parts.getBodyPart(2).getInputStream().readAllBytes());
	}

	/**
	 * Builds a fresh menu through onCreateOptionsMenu each time, so the result reflects the
	 * current meta-data. The item is hidden when Debug.Mail is not set.
	 */
	private boolean sendLogShown() {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.menu_send_log).isVisible();
	}

	/** Shows the log chooser through the menu and picks the given log. */
	private void sendLog(File log) {
		assertTrue(sendLogShown());
		shadowOf(main).clickMenuItem(R.id.menu_send_log);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Every listed item is checked, and none may end in .txt, so notes.txt from writeLogs
			// must be filtered out.
			assertTrue(String.valueOf(list.getItemAtPosition(i)), !list.getItemAtPosition(i).toString().endsWith(".txt"));
			if (list.getItemAtPosition(i).equals(log.getName()))
				shadowOf(chooser).clickOnItem(i);
		}
		// The toast marks the end of the send; the assertions after it read its text and the
		// server's mails.
		Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * Writes one file that should be listed (eight digits, underscore, six digits, .log) and one
	 * that should not (notes.txt).
	 */
	private File writeLogs() throws Exception {
		File dir = FileLogger.getLogDirectory();
		Files.write(new File(dir, "notes.txt").toPath(), "not a log".getBytes());
		File log = new File(dir, "20240305_140700.log");
		Files.write(log.toPath(), "extraction log".getBytes());
		return log;
	}

	@Test
	public void sendLogOptionZipsTheChosenLogAndMailsIt() throws Exception {
		meta().putBoolean("Debug.Mail", true);
		smtp.setUser("tacho@localhost", "tacho@localhost", "tacho");
		smtp.start();
		start();
		File log = writeLogs();
		sendLog(log);

		assertEquals("Log enviado", ShadowToast.getTextOfLatestToast());
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		// A log sent from the menu goes to a different recipient than the debug mail of a
		// delivery.
		assertEquals("support@mail.example", mails[0].getAllRecipients()[0].toString());
		// The message itself has the zip's file name, so it is checked as a single attachment
		// rather than as a multipart.
		assertEquals("20240305_140700.log.zip", mails[0].getFileName());
		assertEquals("extraction log", new String(unzip(mails[0].getInputStream(), log.getName())));
	}

	@Test
	public void aMailServerRefusingTheLoginShowsTheError() throws Exception {
		meta().putBoolean("Debug.Mail", true);
		// The password "another" does not match what the app sends, so the login is refused.
		smtp.setUser("tacho@localhost", "tacho@localhost", "another");
		smtp.start();
		start();
		sendLog(writeLogs());

		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Log enviado con error"));
		// No mail reaches the server, and the toast starts with the error text.
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	/**
	 * Opens the option's dialog, clicks the list item at that index, confirms with the positive
	 * button, then idles the looper so the stored choice is applied.
	 */
	private void choose(int menuItem, int item) {
		shadowOf(main).clickMenuItem(menuItem);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsStoreTheirChoiceAndTheNextDeliveryUsesIt() throws Exception {
		start();
		// Without Debug.Mail in the meta-data the send-log item stays hidden.
		assertFalse(sendLogShown());
		// File name format 2 gives names like V_1234BCD_E_ followed by eight and four digits, with
		// .TGD.zip.
		choose(R.id.menu_setup_filename, 2);
		// Send mode 1 shares the zip through a chooser, as in the mail test.
		choose(R.id.menu_setup_send_mode, 1);
		deliver();
		Uri zip = shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(zip.toString(), zip.getLastPathSegment().matches("V_1234BCD_E_\\d{8}_\\d{4}\\.TGD\\.zip"));

		shadowOf(main).clickMenuItem(R.id.menu_setup_report_mail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("reports@company.example");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choose(R.id.menu_setup_send_mode, 0);
		deliver();
		TextView pending = main.findViewById(R.id.pendingFilesCount);
		Ui.await(() -> server.server.uploads().size() == 1 && "0".equals(pending.getText().toString()));
		String params = server.server.uploads().get(0).fields.get("inputParameters");
		// The address typed earlier appears quoted inside the inputParameters field.
		assertTrue(params, params.contains("\"reports@company.example\""));

		choose(R.id.menu_setup_tacho_connector_type, 1);
		assertEquals(ConnectionType.BLUETOOTH, SingletonPreferenceStore.getInstance(main).getConnectorType());
		shadowOf(main).clickMenuItem(R.id.menu_setup_tacho_connector_type);
		// Reopening the dialog shows the stored choice, item 1, as checked.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}
}
