// Stand-in for the company's server (its tacho file upload service), for runs and tests; not part of the app.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {tachoFileService.url}/public/rest/fileService/uploadFile: a multipart POST with the parts
 * tachoFile (the file, its name as filename) and inputParameters (JSON). Both are stored in a new
 * folder under the upload folder (the file under its name, the parameters as inputParameters.json);
 * the answer is 200 with {"result":"OK","file":name,"size":bytes}, or 400 E_MISSING_TACHOFILE.
 */
class TachoFileUpload implements HttpHandler {

	private final StandInServer server;

	TachoFileUpload(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			Http.reply(ex, 405, "text/plain", "E_POST_ONLY");
			return;
		}
		Http.Part file = null, params = null;
		for (Http.Part p : Http.multipart(ex, Http.body(ex))) {
			if ("tachoFile".equals(p.name)) {
				file = p;
			} else if ("inputParameters".equals(p.name)) {
				params = p;
			}
		}
		if (file == null) {
			Http.reply(ex, 400, "text/plain", "E_MISSING_TACHOFILE");
			return;
		}
		File dir = server.newUploadFolder("tacho");
		File stored = new File(dir, FormApi.safeName(file.fileName, "tachoFile.bin"));
		FormApi.write(stored, file.data);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("fileName", file.fileName);
		if (params != null) {
			FormApi.write(new File(dir, "inputParameters.json"), params.data);
			fields.put("inputParameters", params.text());
		}
		server.recordUpload("tacho", stored, fields);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", "OK");
		answer.put("file", stored.getName());
		answer.put("size", Integer.valueOf(file.data.length));
		Http.json(ex, answer);
	}
}
