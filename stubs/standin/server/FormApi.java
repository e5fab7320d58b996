// Stand-in for the company's server (its form API), for runs and tests; not part of the app.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.card.CardDescription;
import standin.card.TachoCard;

/**
 * The form API at the manifest's Server.Url: a POST, urlencoded or multipart, whose field
 * app.operation names the operation. Users, their companies and the companies' cards come from
 * users.json. Errors are a 4xx status with a key as text (E_WRONG_CREDENTIALS, E_WRONG_COMPANY,
 * E_NO_COMPANY_CARD, NOT_AVAILABLE_DATA for a cloud file without data, E_UNKNOWN_OPERATION,
 * E_MISSING_field, E_BAD_REQUEST), which the app's callers treat as a failure.
 */
public class FormApi implements HttpHandler {

	private final StandInServer server;
	private final Map<String, JsonNode> users = new HashMap<String, JsonNode>();
	private final Map<String, JsonNode> companies = new HashMap<String, JsonNode>();
	private final Map<String, TachoCard> cards = new HashMap<String, TachoCard>();
	private final Map<String, String> smartphones = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final List<String[]> positions = Collections.synchronizedList(new ArrayList<String[]>());

	FormApi(StandInServer server) throws IOException {
		this.server = server;
		JsonNode data = server.data("users.json");
		for (JsonNode c : data.path("companies")) {
			String cif = c.path("cif").asText();
			companies.put(cif, c);
			if (c.hasNonNull("cardNumber")) {
				cards.put(cif, new TachoCard(new CardDescription().company(c.path("name").asText(),
						c.path("address").asText("")).cardNumber(c.path("cardNumber").asText())
						.nation(c.path("nation").asInt(13)).secondGeneration(c.path("secondGeneration").asBoolean())));
			}
		}
		for (JsonNode u : data.path("users")) {
			users.put(u.path("user").asText(), u);
		}
	}

	/** Device id to token, of every app.identifysmartphone so far. */
	public Map<String, String> smartphones() {
		synchronized (smartphones) {
			return Collections.unmodifiableMap(new LinkedHashMap<String, String>(smartphones));
		}
	}

	/** {smartphoneid, latitude, longitude, accuracy or null} of every app.localizesmartphone. */
	public List<String[]> positions() {
		synchronized (positions) {
			return Collections.unmodifiableList(new ArrayList<String[]>(positions));
		}
	}

	/** The company card of a company (CIF), null when it has none. */
	public TachoCard card(String cif) {
		return cards.get(cif);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				Http.reply(ex, 405, "text/plain", "E_POST_ONLY");
				return;
			}
			byte[] body = Http.body(ex);
			List<Http.Part> parts = Http.multipart(ex, body);
			Map<String, String> f = Http.fields(body, parts);
			String op = need(f, "app.operation");
			if ("app.getusercompanies".equals(op)) {
				JsonNode user = user(f);
				ArrayNode list = StandInServer.JSON.createArrayNode();
				for (JsonNode cif : user.path("companies")) {
					JsonNode c = companies.get(cif.asText());
					list.addObject().put("cif", cif.asText()).put("name", c == null ? cif.asText() : c.path("name").asText());
				}
				Http.json(ex, list);
			} else if ("app.identifysmartphone".equals(op)) {
				smartphones.put(need(f, "smartphoneid"), need(f, "tokenid"));
				Http.reply(ex, 200, "text/plain", "OK");
			} else if ("app.localizesmartphone".equals(op)) {
				String lat = need(f, "latitude"), lng = need(f, "longitude");
				Double.parseDouble(lat);
				Double.parseDouble(lng);
				positions.add(new String[] { need(f, "smartphoneid"), lat, lng, f.get("accuracy") });
				Http.reply(ex, 200, "text/plain", "OK");
			} else if ("app.cloudfile".equals(op)) {
				cloudFile(ex, f, parts);
			} else if ("app.checkremotecardavailable".equals(op)) {
				Http.reply(ex, 200, "text/plain", Base64.getEncoder().encodeToString(companyCard(f).reset()));
			} else if ("app.sendapdu".equals(op)) {
				TachoCard card = companyCard(f);
				byte[] apdu = Base64.getDecoder().decode(need(f, "apdu").trim());
				Http.reply(ex, 200, "text/plain", Base64.getEncoder().encodeToString(card.process(apdu)));
			} else {
				Http.reply(ex, 400, "text/plain", "E_UNKNOWN_OPERATION");
			}
		} catch (Failure e) {
			Http.reply(ex, e.status, "text/plain", e.getMessage());
		} catch (IllegalArgumentException e) {
			Http.reply(ex, 400, "text/plain", "E_BAD_REQUEST " + e.getMessage());
		}
	}

	private void cloudFile(HttpExchange ex, Map<String, String> f, List<Http.Part> parts) throws IOException {
		String pin = need(f, "pin");
		Http.Part file = null;
		for (Http.Part p : parts) {
			if (p.fileName != null && file == null) {
				file = p;
			}
		}
		if (file == null || file.data.length == 0) {
			throw new Failure(400, "NOT_AVAILABLE_DATA");
		}
		File dir = server.newUploadFolder("cloud");
		File stored = new File(dir, safeName(file.fileName, "file"));
		write(stored, file.data);
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("pin", pin);
		if (f.containsKey("note")) {
			info.put("note", f.get("note"));
		}
		info.put("fileName", file.fileName);
		write(new File(dir, "fields.json"), StandInServer.JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(info));
		server.recordUpload("cloud", stored, info);
		Http.reply(ex, 200, "text/plain", "OK " + file.data.length);
	}

	/** The user whose name and password match, else a 403 E_WRONG_CREDENTIALS. */
	private JsonNode user(Map<String, String> f) {
		JsonNode u = users.get(need(f, "app.user"));
		if (u == null || !u.path("password").asText().equals(need(f, "app.password"))) {
			throw new Failure(403, "E_WRONG_CREDENTIALS");
		}
		return u;
	}

	/** The card of app.company when the user belongs to that company. */
	private TachoCard companyCard(Map<String, String> f) {
		String cif = need(f, "app.company");
		for (JsonNode c : user(f).path("companies")) {
			if (c.asText().equals(cif)) {
				TachoCard card = cards.get(cif);
				if (card == null) {
					throw new Failure(404, "E_NO_COMPANY_CARD");
				}
				return card;
			}
		}
		throw new Failure(403, "E_WRONG_COMPANY");
	}

	private static String need(Map<String, String> f, String name) {
		String v = f.get(name);
		if (v == null) {
			throw new Failure(400, "E_MISSING_" + name.toUpperCase(Locale.ROOT));
		}
		return v;
	}

	static String safeName(String name, String fallback) {
		String n = name == null ? "" : new File(name.replace('\\', '/')).getName().replaceAll("[^A-Za-z0-9._-]", "_");
		return n.isEmpty() || n.startsWith(".") ? fallback : n;
	}

	static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** A refused request: its status and error key. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String key) {
			super(key);
			this.status = status;
		}
	}
}
