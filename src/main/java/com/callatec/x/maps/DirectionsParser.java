/*
 * Turns a directions JSON reply into a Route. It takes the first route's bounds and first leg,
 * copies the leg's distance and duration, and walks each step, decoding its encoded polyline into
 * points. decodePolyline follows the encoded-polyline format: five data bits per character,
 * storing deltas between successive points. DirectionsClient catches the IllegalStateException
 * thrown here and maps it to its own error.
 */
package com.callatec.x.maps;

import androidx.core.util.Pair;

import com.callatec.x.maps.DirectionsClient.Route;
import com.callatec.x.maps.DirectionsClient.RouteBuilder;
import com.callatec.log.LogManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsParser {

	/**
	 * Reads only the first route and its first leg. Any parse error is logged and thrown as
	 * E_GETTING_FASTEST_ROUTE, so a partly filled Route is never returned.
	 */
	public static Route parseRoute(JSONObject response){
		Route route = new Route();
		try {
	    	JSONObject directionsResponse = response;
	    	JSONArray routes = (JSONArray) directionsResponse.getJSONArray("routes");
            // An empty routes array throws here, which ends the parse with the error.
            JSONObject r = (JSONObject) routes.get(0);
            JSONObject bounds = (JSONObject) r.get("bounds");
            // Each corner is read as a JSON number cast to Double, and the pair is passed with
            // northeast first.
            Double northeastLat = (Double) ((JSONObject)(bounds.get("northeast"))).get("lat");
            Double northeastLng = (Double) ((JSONObject)(bounds.get("northeast"))).get("lng");
            Double southwestLat = (Double) ((JSONObject)(bounds.get("southwest"))).get("lat");
            Double southwestLng = (Double) ((JSONObject)(bounds.get("southwest"))).get("lng");
            LatLng northeast = new LatLng(northeastLat,northeastLng); 
            LatLng southwest = new LatLng(southwestLat,southwestLng);
            route.setBounds(new Pair<LatLng, LatLng>(northeast,southwest));
            
            
            JSONArray legs = (JSONArray) r.getJSONArray("legs");
            JSONObject leg = (JSONObject) legs.get(0);
            // The leg totals come from the integer value fields, unboxed from Integer and widened
            // to long by the setters.
            route.setDistance((Integer)(((JSONObject) leg.get("distance")).get("value")));
			route.setDuration((Integer)(((JSONObject) leg.get("duration")).get("value")));
            
            List<RouteBuilder> steps = new ArrayList<RouteBuilder>();
            JSONArray nsteps = leg.getJSONArray("steps");
            // Each step becomes a RouteBuilder with its own distance, duration and decoded points,
            // kept in reply order.
            for (int i=0; i<nsteps.length(); i++) {
            	RouteBuilder builder = new RouteBuilder();
            	builder.setDistance((Integer)(((JSONObject) nsteps.getJSONObject(i).get("distance")).get("value")));
    			builder.setDuration((Integer)(((JSONObject) nsteps.getJSONObject(i).get("duration")).get("value")));
            	JSONObject step = (JSONObject) nsteps.get(i);
            	JSONObject polyline = (JSONObject) step.get("polyline");
            	String polystr = (String) polyline.get("points");
            	builder.setSteps(decodePolyline(polystr));
            	steps.add(builder);
            }
            route.setSteps(steps);
		} catch (Exception e) {
			LogManager.getLogger().log("ERRO", "E_GETTING_FASTEST_ROUTE. DETAIL:" + e.getMessage());
			throw new IllegalStateException("E_GETTING_FASTEST_ROUTE", e);
		}
		return route;
	}

	/**
	 * Points are running sums of signed deltas in units of 1e-5 degrees. Latitude and longitude
	 * must come in pairs, or charAt reads past the end and throws, which parseRoute catches.
	 */
	private static List<LatLng> decodePolyline(String encodedValue) {
	    List<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0, len = encodedValue.length();
	    int lat = 0, lng = 0;
	 
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // Subtracting 63 maps each character to a 6-bit group: the low five bits carry
	            // data, least significant group first, and 0x20 marks that another group follows.
	            b = encodedValue.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The lowest bit holds the sign: an even result is halved, an odd one is halved and
	        // bit-inverted. For example, 'A' gives b=2, result 2, delta +1; '@' gives b=1, result
	        // 1, delta ~0 = -1.
	        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lat += dlat;
	 
	        shift = 0;
	        result = 0;
	        do {
	            b = encodedValue.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng += dlng;
	 
	        // Dividing by 1E5 turns the integer sums back into degrees, so a lat sum of 1 becomes
	        // 0.00001.
	        LatLng p = new LatLng(lat / 1E5, lng / 1E5);
	        poly.add(p);
	    }
	    return poly;
	}


}
