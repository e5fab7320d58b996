package com.callatec.report;

import android.database.Cursor;
import android.location.Location;
import android.os.Handler;

import com.callatec.FlagHolder;
import com.callatec.OpentachApplication;
import com.callatec.database.DatabaseHelper;
import com.callatec.database.FileRepository;
import com.callatec.log.LogManager;
import com.callatec.tacho.ServerApiClient;

import java.io.IOException;
import java.util.Date;

/**
 * Local store of the downloaded files and their upload queue: a file stays in the FileRepository
 * until the server has it. Uploads run on their own thread, after any download in progress
 * (flagSingleton) has ended, and hold the lock while they work.
 */
public class TachoStorage {

	private static final Object lock = new Object();

	protected FlagHolder flagSingleton;

	protected FileRepository sharedFileRepository;

	protected ServerApiClient serverApiClient;

	private Handler listener;

	public static Object getLock() {
		return lock;
	}

	/**
	 * Sends what an earlier run left in the queue.
	 */
	public void afterInject() {
		startUpload(null);
	}

	/**
	 * The handler gets an empty message whenever the number of stored files changes; null stops
	 * the messages.
	 */
	public void setListener(Handler listener) {
		this.listener = listener;
	}

	/**
	 * Stores the file with the device's last known position and starts its upload.
	 */
	public void store(Date downloadDate, byte[] file) throws IOException {
		Location fix = LocationHelper.getBestLastLocation();
		synchronized (lock) {
			if (sharedFileRepository.insertFile(serverApiClient.detectFileName(file), file, downloadDate,
					fix == null ? null : fix.getLatitude(), fix == null ? null : fix.getLongitude()) < 0) {
				throw new IOException("M_ERROR_INSERTING_FILE");
			}
		}
		notifyListener();
		startUpload(fix);
	}

	/**
	 * Removes every file not uploaded yet.
	 */
	public void perform() {
		synchronized (lock) {
			Cursor files = sharedFileRepository.queryFiles();
			try {
				while (files.moveToNext()) {
					sharedFileRepository.deleteFile(files.getLong(0));
				}
			} finally {
				files.close();
			}
		}
		notifyListener();
	}

	private void notifyListener() {
		Handler handler = listener;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Uploads the queue oldest first and stops at the first failure, which leaves that file and
	 * the rest pending. The position of a new download is reported afterwards.
	 */
	private void startUpload(final Location fix) {
		new Thread("upload-queue") {
			@Override
			public void run() {
				try {
					while (flagSingleton.isFlag()) {
						Thread.sleep(1000);
					}
					synchronized (lock) {
						Cursor files = sharedFileRepository.queryFiles();
						try {
							while (files.moveToNext()) {
								serverApiClient.uploadTachoFile(DatabaseHelper.parseDate(files.getString(3)), files.getBlob(2),
										files.isNull(4) ? null : files.getDouble(4), files.isNull(5) ? null : files.getDouble(5));
								sharedFileRepository.deleteFile(files.getLong(0));
								notifyListener();
							}
						} finally {
							files.close();
						}
						if (fix != null) {
							serverApiClient.localizeSmartphone(OpentachApplication.getInstance().getDeviceUuid(),
									fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
						}
					}
				} catch (Exception e) {
					LogManager.getLogger().logException(e);
				}
			}
		}.start();
	}
}
