/*
 * Pager adapter with two pages, the station list at position 0 and the map at position 1, both
 * backed by one StationList. Each fragment is created on first request, kept in a field and given
 * this adapter so it can read the list. moveCamera lets other code recentre the map page.
 */
package com.callatec.opentach.activities.stations;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.callatec.opentach.activities.stations.beans.StationList;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class StationsPagerAdapter extends FragmentPagerAdapter {

	protected StationList stationList;
	private StationsListFragment listFragment;
	private StationMapFragment mapFragment;
	
	public StationsPagerAdapter(FragmentManager fm, StationList stationList) {
		super(fm);
		this.stationList = stationList;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	/**
	 * Recentres the map at zoom 16 once the map is ready. mapFragment is set only after getItem
	 * has been asked for the map page, so calling this earlier throws a NullPointerException.
	 */
	public void moveCamera(final LatLng position) {
		
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 16.0F);
				googleMap.moveCamera(cameraUpdate);
			}
		});
		
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 returns the map fragment. Caching keeps one instance per page,
		// so repeated calls return the same fragment.
		if (position == 0) {
			if (this.listFragment == null) {
				this.listFragment = new StationsListFragment();
				this.listFragment.setStationData(this);
			}
			return listFragment;
		}
		if (this.mapFragment == null) {
			this.mapFragment = new StationMapFragment();
			this.mapFragment.setPagerAdapter(this);
		}
		return this.mapFragment;
	}
	
	public StationList getStationList() {
		return stationList;
	}

	
}
