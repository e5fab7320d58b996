// Stand-in for the Google Maps Android API (play-services-maps), which needs Play services: the
// map model behind a plain view. It keeps the markers added, the camera (target and zoom, Web
// Mercator projection) and shows a tapped marker's info window through the app's adapter.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2.0F;
	private Marker infoMarker;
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
		target = update.target;
		zoom = update.zoom;
		surface.requestLayout();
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
		infoMarker = marker;
		infoView = window;
	}

	void hideInfoWindow() {
		if (infoView != null) {
			surface.removeView(infoView);
			infoView = null;
			infoMarker = null;
		}
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** World pixel x of a longitude at the current zoom. */
	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize();
	}

	/** World pixel y of a latitude at the current zoom. */
	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	private double worldSize() {
		return 256.0 * Math.pow(2.0, zoom) * surface.getResources().getDisplayMetrics().density;
	}

	/** The plain map view: a flat background with the markers' icons placed by the camera. */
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

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			double originX = worldX(target.longitude) - (right - left) / 2.0;
			double originY = worldY(target.latitude) - (bottom - top) / 2.0;
			View infoAnchor = null;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getTag() instanceof Marker) {
					LatLng p = ((Marker) child.getTag()).getPosition();
					// The icon's bottom centre sits on the marker's position.
					int x = (int) Math.round(worldX(p.longitude) - originX) - child.getMeasuredWidth() / 2;
					int y = (int) Math.round(worldY(p.latitude) - originY) - child.getMeasuredHeight();
					child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
					if (child.getTag() == infoMarker) {
						infoAnchor = child;
					}
				}
			}
			if (infoView != null && infoAnchor != null) {
				// The info window stands above its marker's icon.
				int x = (infoAnchor.getLeft() + infoAnchor.getRight()) / 2 - infoView.getMeasuredWidth() / 2;
				int y = infoAnchor.getTop() - infoView.getMeasuredHeight();
				infoView.layout(x, y, x + infoView.getMeasuredWidth(), y + infoView.getMeasuredHeight());
			}
		}
	}

}
