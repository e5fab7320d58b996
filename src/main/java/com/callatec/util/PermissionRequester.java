/*
 * Asks the system for the given permissions on behalf of an activity, always using request code 1.
 */
package com.callatec.util;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionRequester  {
    public static void requestPermissions(final Activity activity, final String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
