// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services, and
// its map renderer: a plain view that shows the markers added as tappable icons and a tapped
// marker's info window through the app's adapter. It draws no map, so a camera move changes nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {

	public interface InfoWindowAdapter {
		/** The whole window, or null to use getInfoContents in the default frame. */
		View getInfoWindow(Marker marker);

		/** The window's contents, or null for the default title and snippet. */
		View getInfoContents(Marker marker);
	}

	final Surface surface;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private boolean myLocationEnabled;
	private View infoView;

	GoogleMap(Context context) {
		surface = new Surface(context);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker("m" + markers.size(), options, this);
		markers.add(marker);
		ImageView icon = new ImageView(surface.getContext());
		if (options.getIcon() != null) {
			icon.setImageResource(options.getIcon().getResourceId());
		} else {
			icon.setImageResource(android.R.drawable.star_big_on);
		}
		icon.setTag(marker);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				marker.showInfoWindow();
			}
		});
		surface.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	@Override
	public void showInfoWindow(Marker marker) {
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null) {
			View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null) {
				TextView text = new TextView(surface.getContext());
				text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
				contents = text;
			}
			// The default frame: a white balloon around the contents.
			FrameLayout frame = new FrameLayout(surface.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(12, 12, 12, 12);
			detach(contents);
			frame.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			window = frame;
		}
		hideInfoWindow();
		detach(window);
		surface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		infoView = window;
	}

	void hideInfoWindow() {
		if (infoView != null) {
			surface.removeView(infoView);
			infoView = null;
		}
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** The plain map view: a flat background with the markers' icons. */
	final class Surface extends FrameLayout {

		Surface(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
			// A tap beside the markers closes the info window.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideInfoWindow();
				}
			});
		}
	}

}
