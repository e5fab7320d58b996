/*
 * Builds a directions request URL from a start, a finish and optional waypoints, downloads the
 * JSON reply with HttpURLConnection and hands it to DirectionsParser to get a Route with distance
 * and duration. RouteTask runs this off the UI thread. It treats its first two points as start and
 * finish and the rest as waypoints. On success it passes duration and distance to a station
 * info-window adapter and shows the marker's window again. A failure ends as a null route in the
 * task, or as an Exception with message E_GETTING_FASTEST_ROUTE from the fetch methods.
 */
package com.callatec.x.maps;

import android.os.AsyncTask;
import android.view.View;

import com.callatec.OpentachApplication;
import com.callatec.log.LogManager;
import com.callatec.opentach.activities.stations.StationMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fetches a route from the directions web service and parses it into a Route. The service's base
 * URL is the manifest meta-data "Directions.Url", by default Google's maps host.
 */
public class DirectionsClient {

	/**
	 * Same as fetchRouteWithWaypoints with a null list, so the query carries no waypoints
	 * parameter.
	 */
	public static Route fetchRoute(LatLng start, LatLng finish) throws Exception {
		return fetchRouteWithWaypoints(start, finish, null);
	}

	private static String buildUrl(LatLng start, LatLng finish, List<LatLng> waypoints) {

		String url = OpentachApplication.getInstance().readMetaString("Directions.Url", "https://maps.googleapis.com/maps") + "/api/directions/json?";

		// Origin of route
		String str_origin = "origin=" + start.latitude + "," + start.longitude;

		// Destination of route
		String str_dest = "destination=" + finish.latitude + "," + finish.longitude;

		// Waypoints
		String str_waypoints = "";
		// Each waypoint is appended as lat,lng followed by a pipe: (1.0,2.0) and (3.0,4.0) give
		// waypoints=1.0,2.0|3.0,4.0| with a trailing separator.
		if (waypoints!=null) {
			for (int i=0; i<waypoints.size(); i++) {
				LatLng point  = waypoints.get(i);
				if (i==0) {
					str_waypoints += "waypoints=";
				}
				str_waypoints += point.latitude+","+point.longitude+"|";
			}
		}
		// Building the parameters to the web service
		String parameters = str_origin+"&"+str_dest+"&sensor=false&"+str_waypoints;

		// Without waypoints the waypoint part is empty, so the query ends in sensor=false&.
		return url + parameters;
	}

	/**
	 * Reads the whole body line by line into one string, dropping line breaks, which JSON parsing
	 * does not need. A failure while connecting or reading is logged and not rethrown, so the
	 * caller gets an empty string. Only closing the stream in finally can still throw IOException.
	 */
	private static String download(String url) throws IOException {

		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;

		try{
			URL address = new URL(url);

			urlConnection = (HttpURLConnection) address.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb  = new StringBuffer();

			String line = "";
			while( ( line = br.readLine()) != null){
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch(Exception e) {
			LogManager.getLogger().log("ERRO", "MapUtils: Exception while downloading url \""+url+"\". Detail: " + e.getMessage());
		} finally {
			// Closed in finally as well as through the reader, so a stream opened before a read
			// failure is still released before the connection is disconnected.
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}

	/**
	 * Any failure is replaced by a plain Exception with message E_GETTING_FASTEST_ROUTE, with the
	 * original cause not attached. This covers an empty download, which the JSONObject constructor
	 * rejects, and a parse error.
	 */
	public static Route fetchRouteWithWaypoints(LatLng start, LatLng finish, List<LatLng> waypoints) throws Exception {
		try {
			String url = buildUrl(start, finish, waypoints); 
			String data = download(url);
			JSONObject response = new JSONObject(data);
			return DirectionsParser.parseRoute(response);
		} catch (Exception e) {
			throw new Exception("E_GETTING_FASTEST_ROUTE");
		}
	}

    /**
     * Result holder filled by DirectionsParser and read by RouteTask; only distance and duration
     * are stored.
     */
    public static class Route {
    	
    	/**
    	 * Taken from the leg's "distance.value", which the Directions service gives in metres.
    	 */
    	public long getDistance() {
			return distance;
		}

		public void setDistance(long distance) {
			this.distance = distance;
		}

		public void setBounds(androidx.core.util.Pair<LatLng,LatLng> d) {
		}
    	
    	public void setSteps(List<RouteBuilder> routeSteps) {
		}
    	
    	
    	/**
    	 * Taken from the leg's "duration.value", in seconds.
    	 */
    	public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
		
		protected long distance;
    	protected long duration;
	}
    
    public static class RouteBuilder {
			
    	public void setSteps(List<LatLng> steps) {
		}

		public void setDistance(long distance) {
		}

		public void setDuration(long duration) {
		}
		
	}

	/**
	 * Computes a route in the background and pushes duration and distance into an info-window
	 * adapter. Calling markCancelled before completion makes the result be dropped.
	 */
	public static class RouteTask extends AsyncTask<LatLng, Void, Route> {

		protected StationMapFragment.StationInfoWindowAdapter listener;
		protected Marker marker;
		protected boolean cancelled;
		
		public RouteTask(StationMapFragment.StationInfoWindowAdapter listener,	 StationMapFragment fragment, Marker marker, View contents) {
			this.listener = listener;
			this.marker = marker;
		}

		@Override
		protected Route doInBackground(LatLng... points) {
			try {
				// Fewer than two points cannot give both a start and a finish, so the task returns
				// null and onPostExecute does nothing.
				if (points==null || points.length < 2) { 
					LogManager.getLogger().log("ERRO", "MapUtils: GetRouteTask: INVALID_POINTS");
					return null;
				}
				if (points.length==2) {
					return fetchRoute(points[0], points[1]);
				} else {
					List<LatLng> waypoints = new ArrayList<LatLng>(); 
					// Points after the first two become waypoints in order: with four points,
					// points[2] and points[3] are sent between points[0] and points[1].
					for (int i=2; i<points.length; i++) {
						waypoints.add(points[i]);						
					}
					return fetchRouteWithWaypoints(points[0], points[1], waypoints);
				}
			} catch (Exception e) {
				LogManager.getLogger().log("ERRO", "MapUtils: GetRouteTask: E_GETTING_FASTEST_ROUTE");
			}
			return null;
		}

		/**
		 * Only sets a flag that onPostExecute checks; unlike AsyncTask.cancel, the background
		 * fetch still runs to its end.
		 */
		public void markCancelled() {
			this.cancelled = true;
		}
		@Override
		protected void onPostExecute(Route route) {
			super.onPostExecute(route);
			if (cancelled) {
				return;
			}
			// A null route, from bad points or a failed fetch, leaves the listener and the
			// marker untouched.
			if (route!=null) {
				// The values reach the adapter before the info window is shown again, so the
				// redrawn window can display them.
				this.listener.setDuration(route.getDuration());
				this.listener.setDistance(route.getDistance());
				this.marker.showInfoWindow();
			}
		}

	}

}
