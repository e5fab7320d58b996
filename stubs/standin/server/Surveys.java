// Stand-in for the company's server (its REST survey service), for runs and tests; not part of the app.
package standin.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * {checktruckerService.url}/restSurveyService/...: JSON POSTs answered with {"code","codeDesc",...};
 * code 0 is success, else codeDesc holds the error key (E_DNI_NOT_EXISTS, E_SURVEY_NOT_EXISTS,
 * E_SURVEY_DONE). The drivers (DNIs) and surveys, with their questions, options and each
 * question's right option, come from surveys.json; the results are kept per DNI while the server
 * runs.
 * <ul>
 * <li>getSurveys {"dni"}: "surveyList":{"surveys":[{"id","name","done","correctQuestions","totalQuestions"}]};
 * <li>getQuestions {"surveyId"}: "questionList":{"questions":[{"name","options":[{"idOption","name"}]}]};
 * <li>sendOptions {"dni","surveyId","deviceUuid","responses":[option ids]}: a question is right
 * when its right option is among the responses; stores the result and answers
 * "sendOptionsResponseList":{"sendOptionsResponse":[{"correct","wrong"}]}.
 * </ul>
 */
public class Surveys implements HttpHandler {

	private final Set<String> dnis = new HashSet<String>();
	private final Map<String, JsonNode> surveys = new LinkedHashMap<String, JsonNode>();
	private final Map<String, Map<String, int[]>> results = new HashMap<String, Map<String, int[]>>();

	Surveys(StandInServer server) throws IOException {
		JsonNode data = server.data("surveys.json");
		for (JsonNode d : data.path("dnis")) {
			dnis.add(d.asText());
		}
		for (JsonNode s : data.path("surveys")) {
			surveys.put(s.path("id").asText(), s);
		}
	}

	/** {correct, total} of a survey the DNI has answered, else null. */
	public synchronized int[] result(String dni, String surveyId) {
		Map<String, int[]> done = results.get(dni);
		int[] r = done == null ? null : done.get(surveyId);
		return r == null ? null : r.clone();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			Http.body(ex);
			Http.reply(ex, 405, "text/plain", "E_POST_ONLY");
			return;
		}
		JsonNode req;
		try {
			req = StandInServer.JSON.readTree(Http.body(ex));
		} catch (JsonProcessingException e) {
			Http.reply(ex, 400, "text/plain", "E_BAD_JSON");
			return;
		}
		String path = ex.getRequestURI().getPath();
		String op = path.substring(path.lastIndexOf('/') + 1);
		ObjectNode answer = StandInServer.JSON.createObjectNode().put("code", 0).put("codeDesc", "");
		synchronized (this) {
			if ("getSurveys".equals(op)) {
				String dni = req.path("dni").asText();
				if (!dnis.contains(dni)) {
					answer = error("E_DNI_NOT_EXISTS");
				} else {
					ArrayNode list = answer.putObject("surveyList").putArray("surveys");
					for (JsonNode s : surveys.values()) {
						int[] r = result(dni, s.path("id").asText());
						list.addObject().put("id", s.path("id").asText()).put("name", s.path("name").asText())
								.put("done", r != null).put("correctQuestions", r == null ? 0 : r[0])
								.put("totalQuestions", s.path("questions").size());
					}
				}
			} else if ("getQuestions".equals(op)) {
				JsonNode s = surveys.get(req.path("surveyId").asText());
				if (s == null) {
					answer = error("E_SURVEY_NOT_EXISTS");
				} else {
					ArrayNode list = answer.putObject("questionList").putArray("questions");
					for (JsonNode q : s.path("questions")) {
						ArrayNode options = list.addObject().put("name", q.path("name").asText()).putArray("options");
						for (JsonNode o : q.path("options")) {
							options.addObject().put("idOption", o.path("idOption").asText()).put("name", o.path("name").asText());
						}
					}
				}
			} else if ("sendOptions".equals(op)) {
				answer = sendOptions(req, answer);
			} else {
				Http.reply(ex, 404, "text/plain", "E_UNKNOWN_OPERATION");
				return;
			}
		}
		Http.json(ex, answer);
	}

	private ObjectNode sendOptions(JsonNode req, ObjectNode answer) {
		String dni = req.path("dni").asText(), surveyId = req.path("surveyId").asText();
		JsonNode s = surveys.get(surveyId);
		if (!dnis.contains(dni)) {
			return error("E_DNI_NOT_EXISTS");
		} else if (s == null) {
			return error("E_SURVEY_NOT_EXISTS");
		} else if (result(dni, surveyId) != null) {
			return error("E_SURVEY_DONE");
		}
		Set<BigDecimal> chosen = new HashSet<BigDecimal>();
		for (JsonNode r : req.path("responses")) {
			if (number(r.asText()) != null) {
				chosen.add(number(r.asText()));
			}
		}
		int correct = 0, total = s.path("questions").size();
		for (JsonNode q : s.path("questions")) {
			if (chosen.contains(number(q.path("right").asText()))) {
				correct++;
			}
		}
		Map<String, int[]> done = results.get(dni);
		if (done == null) {
			results.put(dni, done = new HashMap<String, int[]>());
		}
		done.put(surveyId, new int[] { correct, total });
		answer.putObject("sendOptionsResponseList").putArray("sendOptionsResponse").addObject()
				.put("correct", correct).put("wrong", total - correct);
		return answer;
	}

	/** An option id as a number, so that 12, "12" and 12.0 match. */
	private static BigDecimal number(String id) {
		try {
			return new BigDecimal(id).stripTrailingZeros();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static ObjectNode error(String key) {
		return StandInServer.JSON.createObjectNode().put("code", 1).put("codeDesc", key);
	}
}
