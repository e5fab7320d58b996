package com.callatec.opentach.services.gcm;

import android.app.Activity;
import android.content.Context;

import com.callatec.log.LogManager;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCMUtils {

  /**
   * Request code for the error dialog; the activity receives the user's choice in onActivityResult
   * under this code.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * Checks that Google Play Services is available on the device. If it is not
   * and the error is recoverable, the error dialog is shown when the context is
   * an activity.
   */
  public static boolean checkPlayServices(Context context) {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    // 0 means the services are available
    if (resultCode != 0) {
      // Only an Activity can host the error dialog, so from any other context a recoverable error
      // is logged the same way as an unsupported device.
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
          && context instanceof Activity) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
      } else {
        LogManager.getLogger().log("INFO", "GCMUtils - This device is not supported for GCM services.");
      }
      // Returns false even after showing the dialog; callers must check again once the user has
      // resolved the problem.
      return false;
    }
    return true;
  }

}
