// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: a
// marker on the map. The map that added it shows and hides its info window.
package com.google.android.gms.maps.model;

public final class Marker {

	/** The map side of a marker: the stand-in's own hook, not part of the library's API. */
	public interface Host {
		void showInfoWindow(Marker marker);
	}

	private final String id;
	private final MarkerOptions options;
	private final Host host;

	public Marker(String id, MarkerOptions options, Host host) {
		this.id = id;
		this.options = options;
		this.host = host;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	/** Asks the map's info window adapter for the window again and shows it at this marker. */
	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

}
