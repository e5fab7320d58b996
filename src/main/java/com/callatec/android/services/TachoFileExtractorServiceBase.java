/*
 * Runs a device download over a chosen connection and returns the collected bytes. Clients bind
 * through LocalBinder to get this instance and call extract. extract hands the work to extractFile
 * on a one-thread executor and blocks until it ends. extractFile may first wait for the USB
 * reader, then picks one of four session and extractor pairs from the origin and download kind,
 * runs it into an in-memory stream and raises the shared flag while it runs. extractionTracker and
 * settings must be injected before extract is called.
 */
package com.callatec.android.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.callatec.DownloadType;
import com.callatec.FlagHolder;
import com.callatec.PreferenceStore;
import com.callatec.ServiceFileDownloadTask;
import com.callatec.transport.ConnectionType;
import com.callatec.transport.DeviceConnection;
import com.callatec.transport.ProtocolConnection;
import com.callatec.transport.usb.UsbDevice2;
import com.callatec.tacho.DefaultServerApiClient;
import com.callatec.log.LogManager;

import app.valrotix.core.vu.AppConfig;
import app.valrotix.core.device.Transport;
import b.c.a.a.j.session.ExtractSession;
import b.c.a.a.j.session.FullExtractSession;
import b.c.a.a.j.session.LegacySession;
import b.c.a.a.j.session.SessionParams;
import app.session.BasicVuExtract;
import app.session.FullVuExtract;
import app.session.SessionRequest;
import app.session.VuBasicSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TachoFileExtractorServiceBase extends Service {

	/**
	 * Hands clients in the same process the service object itself.
	 */
	public class LocalBinder extends Binder {
		public TachoFileExtractorServiceBase getService() {
			// Return this service instance so clients can call public
			// methods
			return TachoFileExtractorServiceBase.this;
		}
	}

	// Binder given to clients
	private final IBinder binder = new LocalBinder();

	/**
	 * Set by the subclass in onCreate; extractFile writes to it in its finally block, so it must
	 * be non-null even when the USB wait fails.
	 */
	protected FlagHolder extractionTracker;
	/**
	 * Read only for getVuParts, which feeds the two full-download session types.
	 */
	protected PreferenceStore settings;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the session from origin and kind, runs it and returns what it wrote into output; any
	 * failure propagates to the caller of extract.
	 */
	private byte[] extractFile(ConnectionType connectionType, ServiceFileDownloadTask.Origin origin, DownloadType.DownloadKind kind, Date startDate, Date endDate, Activity activityContext, Transport currentTransport)
			throws Exception {
		ByteArrayOutputStream output = null;

		try {
			// If there is a USB reader select then this thread sleeps until
			// is ready.
			if (ConnectionType.USB.equals(connectionType)) {
				// For USB, starts the shared device and polls isReady every 100 ms; once more than
				// 20000 ms have passed it throws, so there are roughly 200 polls at most.
				UsbDevice2 usbDevice = UsbDevice2.getInstance();
				usbDevice.start();
				long startConnectTime = System.currentTimeMillis();
				while (!UsbDevice2.getInstance().isReady()) {
					Thread.sleep(100);
					if (System.currentTimeMillis() - startConnectTime > 20000) {
						throw new Exception("E_CONNECT_TIME_EXPIRED");
					}
				}
			}
			LogManager.getLogger().log("INFO",
					"Comienza extracion VU");
			// Every session writes into this buffer, and its contents become the return value.
			output = new ByteArrayOutputStream();

			AppConfig extractor = null;
			{
				// REMOTE origin uses DeviceConnection sessions with the server API client and the
				// USB flag; any other origin uses ProtocolConnection sessions.
				if (origin == ServiceFileDownloadTask.Origin.REMOTE) {
					// DRIVER_CARD takes the basic session, which gets no mode, dates or parts.
					if (kind == DownloadType.DownloadKind.DRIVER_CARD) {
						extractor = new BasicVuExtract(new VuBasicSession(
								currentTransport, output, new DeviceConnection(
										connectionType, activityContext),
								false, ConnectionType.USB
										.equals(connectionType),
								DefaultServerApiClient.getInstance(this)));
					} else {
						// Mode and dates come from kind: FULL gives "FULLDOWNLOAD" and null dates,
						// and FROM_LAST_DOWNLOAD gives "LASTDOWNLOAD" and null dates. Any other
						// kind, such as BETWEEN_TWO_DATES, gives a null mode and passes startDate
						// and endDate through.
						extractor = new FullVuExtract(
								new SessionRequest(
										currentTransport,
										output,
										new DeviceConnection(connectionType,
												activityContext),
										false,
										ConnectionType.USB
												.equals(connectionType),
										DefaultServerApiClient.getInstance(this),
										kind == DownloadType.DownloadKind.FULL ? "FULLDOWNLOAD"
												: (kind == DownloadType.DownloadKind.FROM_LAST_DOWNLOAD ? "LASTDOWNLOAD"
														: null),
										kind != DownloadType.DownloadKind.FULL
												&& kind != DownloadType.DownloadKind.FROM_LAST_DOWNLOAD ? startDate
												: null,
										kind != DownloadType.DownloadKind.FULL
												&& kind != DownloadType.DownloadKind.FROM_LAST_DOWNLOAD ? endDate
												: null, settings.getVuParts()));
					}
				} else {
					if (kind == DownloadType.DownloadKind.DRIVER_CARD) {
						extractor = new ExtractSession(new LegacySession(
								currentTransport,
								output,
								new ProtocolConnection(connectionType,
										activityContext)));
					} else {
						// Same kind-to-mode and date mapping as the remote branch, without the
						// server client or the USB flag.
						extractor = new FullExtractSession(
								new SessionParams(
										currentTransport,
										output,
										new ProtocolConnection(connectionType,
												activityContext),
										kind == DownloadType.DownloadKind.FULL ? "FULLDOWNLOAD"
												: (kind == DownloadType.DownloadKind.FROM_LAST_DOWNLOAD ? "LASTDOWNLOAD"
														: null),
										kind != DownloadType.DownloadKind.FULL
												&& kind != DownloadType.DownloadKind.FROM_LAST_DOWNLOAD ? startDate
												: null,
										kind != DownloadType.DownloadKind.FULL
												&& kind != DownloadType.DownloadKind.FROM_LAST_DOWNLOAD ? endDate
												: null, settings.getVuParts()));
					}
				}
				
				// The flag is raised only around execute; finally lowers it on every exit,
				// including a USB timeout that happens before it was raised.
				extractionTracker.setFlag(true);
				extractor.execute();
				// toByteArray is taken before finally closes the stream.
				return output.toByteArray();
				
			}
		} finally {
			extractionTracker.setFlag(false);
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public byte[] extract(final ConnectionType connectionType, final ServiceFileDownloadTask.Origin origin, final DownloadType.DownloadKind kind, final Date startDate, final Date endDate, final Activity activityContext, final Transport currentTransport) throws InterruptedException, ExecutionException {
        // No core threads, at most one worker and an unbounded queue: the submitted task still
        // gets a worker thread, which ends 1 microsecond after going idle; a new executor is made
        // per call.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MICROSECONDS, new LinkedBlockingQueue<Runnable>());
		Future<byte[]> future = executor.submit(new Callable<byte[]>() {
			@Override
			public byte[] call() throws Exception {
				return extractFile(connectionType, origin, kind, startDate, endDate, activityContext, currentTransport);
			}
		});
		// Blocks the calling thread until extractFile ends; an exception thrown there arrives
		// wrapped in ExecutionException.
		return future.get();
	}
	
}
