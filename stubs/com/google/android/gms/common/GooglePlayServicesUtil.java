// Stand-in for Google Play services' GooglePlayServicesUtil, which no machine here has; only the members the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The stand-ins in this tree are the device's Play services, so they are always available.
 */
public final class GooglePlayServicesUtil {

	/**
	 * 0 means available.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	/**
	 * Nothing can be installed or updated here, so the user can resolve no error.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
