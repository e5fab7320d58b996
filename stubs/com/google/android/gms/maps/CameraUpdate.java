// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: a
// camera move, which the plain map view has no camera to apply.
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}

}
