// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: the
// map's control switches. The plain map view draws no controls, so they are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

	boolean zoomControlsEnabled = true;
	boolean compassEnabled = true;
	boolean myLocationButtonEnabled = true;
	boolean mapToolbarEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

}
