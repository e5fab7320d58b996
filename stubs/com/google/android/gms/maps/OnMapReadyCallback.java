// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: the
// callback that receives the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);

}
