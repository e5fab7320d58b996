// Stand-in for the directions web service, for runs and tests; not part of the app.
package standin.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET {Directions.Url}/.../directions/json?origin=LAT,LNG&amp;destination=LAT,LNG&amp;sensor=false
 * [&amp;waypoints=LAT,LNG|...]: the route from the origin through the waypoints to the destination
 * along great circles, driven at {@link #SPEED_KMH}. One route with its bounds, one leg with
 * distance (metres) and duration (seconds), one step whose polyline (the encoded polyline format)
 * holds the points; status OK, or INVALID_REQUEST with no routes.
 */
class Directions implements HttpHandler {

	static final double SPEED_KMH = 60;
	static final double EARTH_RADIUS_M = 6371000;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Http.body(ex);
		if (!ex.getRequestURI().getPath().endsWith("/directions/json")) {
			Http.reply(ex, 404, "text/plain", "E_NOT_FOUND");
			return;
		}
		Map<String, String> q = Http.urlDecoded(ex.getRequestURI().getRawQuery());
		ObjectNode answer = StandInServer.JSON.createObjectNode();
		ArrayNode routes = answer.putArray("routes");
		List<double[]> points = new ArrayList<double[]>();
		try {
			points.add(point(q.get("origin")));
			String waypoints = q.get("waypoints");
			if (waypoints != null) {
				for (String w : waypoints.split("\\|")) {
					if (!w.trim().isEmpty()) {
						points.add(point(w));
					}
				}
			}
			points.add(point(q.get("destination")));
		} catch (RuntimeException e) {
			answer.put("status", "INVALID_REQUEST");
			Http.json(ex, answer);
			return;
		}
		double metres = 0;
		double[] ne = points.get(0).clone(), sw = points.get(0).clone();
		for (int i = 1; i < points.size(); i++) {
			metres += distance(points.get(i - 1), points.get(i));
			double[] p = points.get(i);
			ne[0] = Math.max(ne[0], p[0]);
			ne[1] = Math.max(ne[1], p[1]);
			sw[0] = Math.min(sw[0], p[0]);
			sw[1] = Math.min(sw[1], p[1]);
		}
		long m = Math.round(metres), s = Math.round(metres / (SPEED_KMH / 3.6));
		double[] start = points.get(0), end = points.get(points.size() - 1);
		ObjectNode route = routes.addObject();
		ObjectNode bounds = route.putObject("bounds");
		latLng(bounds.putObject("northeast"), ne);
		latLng(bounds.putObject("southwest"), sw);
		String polyline = encode(points);
		ObjectNode leg = route.putArray("legs").addObject();
		ObjectNode step = leg.putArray("steps").addObject();
		for (ObjectNode o : new ObjectNode[] { leg, step }) {
			o.putObject("distance").put("text", String.format(Locale.ROOT, "%.1f km", m / 1000.0)).put("value", m);
			o.putObject("duration").put("text", (s + 30) / 60 + " mins").put("value", s);
			latLng(o.putObject("start_location"), start);
			latLng(o.putObject("end_location"), end);
		}
		step.putObject("polyline").put("points", polyline);
		route.putObject("overview_polyline").put("points", polyline);
		answer.put("status", "OK");
		Http.json(ex, answer);
	}

	private static double[] point(String text) {
		String[] p = text.split(",");
		double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
		if (p.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			throw new IllegalArgumentException(text);
		}
		return new double[] { lat, lng };
	}

	private static void latLng(ObjectNode o, double[] p) {
		o.put("lat", p[0]).put("lng", p[1]);
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The encoded polyline format: deltas of degrees times 1e5, in 5-bit chunks offset by 63. */
	static String encode(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encode(lat - lastLat, sb);
			encode(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encode(long delta, StringBuilder sb) {
		long v = delta < 0 ? ~(delta << 1) : delta << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
