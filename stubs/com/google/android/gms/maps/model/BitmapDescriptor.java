// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: a
// marker icon, kept as the drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable the plain map view shows for the marker (the stand-in's own accessor). */
	public int getResourceId() {
		return resourceId;
	}

}
