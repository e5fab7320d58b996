/*
 * Application class that records itself in a static field, sets the extraction debug flag and
 * installs AsyncLogger as the global logger when created. Settings come from manifest metadata
 * through readMetaString and readMetaBoolean, which return the given default when the package info
 * cannot be read or the key is absent. The app mode and debug flags are derived from these
 * readings on every call, and getDeviceUuid combines device, SIM and ANDROID_ID hashes into one
 * UUID string.
 */
package com.callatec;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

import valrotix.vu.lib.extraction.AppConfig;
import com.callatec.report.TachoStorage;
import com.callatec.log.LogManager;

public class OpentachApplication extends Application {

	public enum AppMode {
		TachoCable, Opentach, Italy
	}

	static private OpentachApplication instance;

	static public OpentachApplication getInstance() {
		return instance;
	}

	/**
	 * Missing or any other value than "TachoCable" or "Italy" gives Opentach; the comparison is
	 * case-sensitive.
	 */
	private AppMode getAppMode() {
		String defaultMode = "Opentach";
		if ("TachoCable".equals(readMetaString("AppMode", defaultMode)))
			return AppMode.TachoCable;
		if ("Italy".equals(readMetaString("AppMode", defaultMode)))
			return AppMode.Italy;

		return AppMode.Opentach;
	}

	public Boolean readMetaBoolean(String metakey, Boolean defValue) {
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return defValue;
		}
		// A metadata value stored as something other than a boolean makes this cast throw
		// ClassCastException.
		Boolean retValue = (Boolean) ai.metaData.get(metakey);
		if (retValue != null)
			defValue = retValue;
		return defValue;
	}

	public String getDeviceUuid() {

		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		String deviceid = "0";
		String simid = "0";
		try {
			// Concatenating with "" turns a null result into "null"; without the phone permission
			// a SecurityException is logged and the "0" defaults remain.
			deviceid = "" + tm.getDeviceId();
			simid = "" + tm.getSimSerialNumber();
		} catch (SecurityException se) {
			LogManager.getLogger().logException(se);
		}
		String serial = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits; the device id hash is shifted into the upper
		// 32 bits of the low half and the SIM hash, unsigned, fills the lower 32.
		UUID deviceUuid = new UUID(serial.hashCode(), ((long) deviceid.hashCode() << 32) | (simid.hashCode() & 0xFFFFFFFFL));
		return deviceUuid.toString();
	}

	public String readMetaString(String metakey, String defValue) {
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return defValue;
		}
		Object retValue = ai.metaData.get(metakey);
		// Any metadata type is turned into text, so a port given as the number 21 reads as "21".
		if (retValue == null)
			return defValue;
		else
			return retValue.toString();
	}

	public String getAppVersion() {
		// The version stays empty if the package info cannot be read.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogManager.getLogger().logException(e);
		}

		return version;
	}

	public void killApp() {
		// Taking the storage lock first means the process ends only once no other thread holds
		// that lock.
		synchronized (TachoStorage.getLock()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public boolean isItalyMode() {
		return getAppMode().equals(AppMode.Italy);
	}

	public boolean isMailDebugEnabled() {
		return readMetaBoolean("Debug.Mail", false);
	}

	public boolean isTachoCableMode() {
		return getAppMode().equals(AppMode.TachoCable);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set after super.onCreate, so getInstance returns null before this line.
		instance = this;
		AppConfig.debugExtraction = readMetaBoolean("Debug.Extraction", false);
		LogManager.setLogger(new AsyncLogger());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
