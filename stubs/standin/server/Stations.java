// Stand-in for the company's server (its REST stations service), for runs and tests; not part of the app.
package standin.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * {Server.Rest.Url}/restStationsService/getStations: a JSON POST (body {} and ignored) answered
 * with {"code":0,"codeDesc":"","stationList":{"stations":[...]}}, the stations of stations.json
 * ({"stations":[...]} with the app's Station fields), read on every request.
 */
class Stations implements HttpHandler {

	private final StandInServer server;

	Stations(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Http.body(ex);
		if (!"POST".equals(ex.getRequestMethod())) {
			Http.reply(ex, 405, "text/plain", "E_POST_ONLY");
			return;
		}
		ObjectNode answer = StandInServer.JSON.createObjectNode().put("code", 0).put("codeDesc", "");
		answer.putObject("stationList").set("stations", server.data("stations.json").path("stations"));
		Http.json(ex, answer);
	}
}
