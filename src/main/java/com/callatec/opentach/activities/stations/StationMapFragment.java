/*
 * Shows the pager adapter's station list as markers on a Google map. When a marker's info window
 * opens, it fills the window with the station's name and address plus a route distance and time to
 * it. onCreateView requests the map asynchronously; once it is ready, configureMap sets the UI
 * options and installs StationInfoWindowAdapter, then addStationMarkers places the markers. The
 * adapter keeps one inflated view, the selected marker and the last distance and duration. It
 * starts a RouteTask from the current location when those values are missing and accepts results
 * through setDistance and setDuration. setPagerAdapter must be called before the map becomes
 * ready.
 */
package com.callatec.opentach.activities.stations;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatec.R;
import com.callatec.opentach.activities.stations.beans.Station;
import com.callatec.opentach.activities.stations.beans.StationList;
import com.callatec.report.LocationHelper;
import com.callatec.x.maps.DirectionsClient.RouteTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

public class StationMapFragment extends SupportMapFragment {

	/**
	 * Source of the station list; StationsPagerAdapter.getItem sets it through setPagerAdapter,
	 * and it is read when the markers are added.
	 */
	protected StationsPagerAdapter pagerAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View r = super.onCreateView(inflater, container, savedInstanceState);
		// The callback runs once the map is ready; configuring first installs the info window
		// adapter before any marker exists to be tapped.
		this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                configureMap(googleMap);
                addStationMarkers(googleMap);
            }
        });
		return r;
	}
	
	public void setPagerAdapter(StationsPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}
	
	protected void setInfoWindowAdapter(GoogleMap googleMap) {
		googleMap.setInfoWindowAdapter(new StationInfoWindowAdapter(this));
	}
	
	/**
	 * Turns off the toolbar and zoom buttons, keeps the my-location button and compass, and turns
	 * on the location layer, which the Maps API allows only once location permission has been
	 * granted.
	 */
	protected void configureMap(GoogleMap googleMap) {
		UiSettings opts = googleMap.getUiSettings();
        opts.setMapToolbarEnabled(false);
        opts.setZoomControlsEnabled(false);
        opts.setMyLocationButtonEnabled(true);
        opts.setCompassEnabled(true);
        googleMap.setMyLocationEnabled(true);
        setInfoWindowAdapter(googleMap);
	}
	
	/**
	 * Centres the camera at zoom 16 on the best last known location when there is one; otherwise
	 * the camera stays where the map put it. Each station with coordinates then gets a marker with
	 * its name as title, its address as snippet and a shared icon.
	 */
	protected void addStationMarkers(GoogleMap googleMap) {		
		Location location = LocationHelper.getBestLastLocation();
		if (location != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16.0F));
		}
		// Throws a NullPointerException if setPagerAdapter was not called before the map became
		// ready.
		StationList stationList = this.pagerAdapter.getStationList();
    	for (Station station : stationList.getStations()) {
    		// Coordinates are boxed values, so a station missing either one is skipped rather than
    		// failing when it is unboxed into LatLng.
    		if (station.getLatitude() == null || station.getLongitude() == null) {
        		continue;
        	}
    		LatLng position 		= new LatLng(station.getLatitude(), station.getLongitude());
    		MarkerOptions options 	= new MarkerOptions();
    		options.position(position);
    		options.title(station.getName());
    		options.snippet(station.getAddress());
    		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_opentach_ico));
            googleMap.addMarker(options);
    	}
	}
	
	/**
	 * Supplies the inner view of a marker's info window and caches the route figures for the
	 * selected marker. distanceMeters and durationSeconds stay null until set, and both are
	 * cleared when a different marker is selected.
	 */
	public static class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		protected StationMapFragment owner;
		private View infoView;
		private Marker selectedMarker;
		protected Long distanceMeters;
		protected Long durationSeconds;
		private RouteTask contentsTask;
		
		public StationInfoWindowAdapter(StationMapFragment owner) {
			super();
			this.owner = owner;
			this.infoView = null;
		}
		
		/**
		 * Above 1000 m the value is shown in kilometres with one decimal: 1500 m gives "1.5 km".
		 * Exactly 1000 m stays "1000 m".
		 */
		private String formatDistance(long distanceMeters) {
			if (distanceMeters > 1000) {
				return new DecimalFormat("##0.#").format(distanceMeters / 1000.0) + " km";
			}
			return new DecimalFormat("##0").format(distanceMeters) + " m";
        }

        /**
         * Rounds seconds to whole minutes, half up: 89 s is 1.48 and gives "1 min", while 90 s is
         * 1.5 and gives "2 min".
         */
        private String formatDuration(long durationSeconds) {
        	String r = String.valueOf(Math.round(durationSeconds * 1.0 / 60)) + " min";
            return r;
        }

		/**
		 * Returning null keeps the default window frame, so the Maps API asks getInfoContents for
		 * the inner view instead.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// The view is inflated once and reused for every marker, and the same instance is
			// handed to RouteTask.
			if (this.infoView == null) {
        		this.infoView = this.owner.getActivity().getLayoutInflater().inflate(R.layout.opentach_station_map_info, null);
        	}
        	// Comparing marker ids keeps the cached figures when the same marker's window is shown
        	// again and drops them when another marker is chosen.
        	if (this.selectedMarker != null) {
        		if (!marker.getId().equals(this.selectedMarker.getId())) {
        			this.distanceMeters = null;
        			this.durationSeconds = null;
        		}
        	}
        	this.selectedMarker = marker;
        	
        	// This means that the info window will be replace, we cancel the task
    		if (contentsTask != null) {
    			contentsTask.markCancelled();
    		}
    		
    		TextView title	 	= (TextView) infoView.findViewById(R.id.title);
    		TextView snippet 	= (TextView) infoView.findViewById(R.id.snippet);
    		TextView time 		= (TextView) infoView.findViewById(R.id.time);
    		TextView distance 	= (TextView) infoView.findViewById(R.id.distance);
    		title.setText(marker.getTitle());
    		snippet.setText(marker.getSnippet());
    		// Both values must be present to be shown. Otherwise placeholders appear and, if a
    		// last location exists, a new RouteTask is started from it to the marker. Without a
    		// location the placeholders remain and no task starts.
    		if (this.distanceMeters != null && this.durationSeconds != null) {
				time.setText(formatDuration(this.durationSeconds));
				distance.setText(formatDistance(this.distanceMeters));
    		} else {
    			time.setText("- min");
    			distance.setText("- km");
    			
    			Location location = LocationHelper.getBestLastLocation();
        		if (location != null) {
					LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
					contentsTask = new RouteTask(this, owner, marker, infoView);
					contentsTask.execute(new LatLng[] {pos, marker.getPosition()});
				}
    		}
    		return infoView;
		}
		
		/**
		 * Stores the distance read by getInfoContents, which shows route figures only after both
		 * this and setDuration have set values.
		 */
		public void setDistance(long distance) {
			this.distanceMeters = distance;
		}
		
		public void setDuration(long duration) {
			this.durationSeconds = duration;
		}
		
	}
	

}
