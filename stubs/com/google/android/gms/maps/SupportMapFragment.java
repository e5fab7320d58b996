// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: a
// fragment whose view is the plain map view of its GoogleMap, handed out through getMapAsync.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(inflater.getContext());
		} else if (map.surface.getParent() instanceof ViewGroup) {
			((ViewGroup) map.surface.getParent()).removeView(map.surface);
		}
		for (OnMapReadyCallback callback : pending) {
			deliver(callback);
		}
		pending.clear();
		return map.surface;
	}

	/** Hands the map to the callback on the main thread once the view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			pending.add(callback);
		} else {
			deliver(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

}
