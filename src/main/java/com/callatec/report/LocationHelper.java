/*
 * Chooses between the last GPS and network fixes by time, and compares two fixes by their reported
 * accuracy.
 */
package com.callatec.report;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.callatec.OpentachApplication;
import com.callatec.log.LogManager;

public class LocationHelper {
	public static Location getBestLastLocation() {
		Location l_net = null;
		Location l_gps = null;

		LocationManager lm = (LocationManager) OpentachApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		
		// If permission is refused, the exception is logged; a throw on the GPS call leaves both
		// fixes null.
		try {
			l_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			l_net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch(SecurityException e) {
			LogManager.getLogger().logException(e);
		}
		
		final long l_gps_time = l_gps != null ? l_gps.getTime() : 0L;
		final long l_net_time = l_net != null ? l_net.getTime() : 0L;
		
		
	    // A missing fix counts as time 0 and ties go to the network fix: GPS at 5000 and network
	    // at 3000 gives 2000 > 0, so GPS wins; if both are null, null is returned.
	    if (0 < l_gps_time - l_net_time) {
	        return l_gps;
	    } else {
	        return l_net;
	    }
	}	
	
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (location == null) {
	        return false;
	    }

	    if (currentBestLocation == null) {
	        // Accuracy 0 counts as not reported, so such a location never wins. Otherwise a lower
	        // positive value wins, e.g. 8 beats 25.
	        return location.getAccuracy() > 0;
	    }

	    if (location.getAccuracy() > 0 && location.getAccuracy() < currentBestLocation.getAccuracy()) {
	        return true;
	    }

	    return false;
	}	

}
