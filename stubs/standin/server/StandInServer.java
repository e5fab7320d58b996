// Stand-in for the company's server (form API, tacho file upload, REST stations and surveys,
// directions), for runs and tests; not part of the app.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server the app talks to, on 127.0.0.1, one handler per area:
 * <ul>
 * <li>/app: {@link FormApi} (the manifest's Server.Url);
 * <li>/tacho/public/rest/fileService/uploadFile: {@link TachoFileUpload} (tachoFileService.url);
 * <li>/rest/restStationsService/getStations: {@link Stations} (Server.Rest.Url);
 * <li>/rest/restSurveyService/*: {@link Surveys} (checktruckerService.url);
 * <li>/maps/.../directions/json: {@link Directions} (Directions.Url).
 * </ul>
 * Data come from users.json, stations.json and surveys.json in the data folder (default
 * stubs/standin/server/data); uploads are stored under the upload folder (default
 * stubs/standin/server/uploads, or the system property standin.uploads).
 *
 * <p>Command line: {@code java -cp CLASSPATH standin.server.StandInServer [port [dataDir [uploadDir]]]},
 * port from the argument, else the system property standin.port, else 18080.
 */
public class StandInServer {

	public static final int DEFAULT_PORT = 18080;
	public static final String DEFAULT_DATA_DIR = "stubs/standin/server/data";

	/** What arrived in one stored upload: its kind ("cloud" or "tacho"), file and other fields. */
	public static class Upload {
		public final String kind;
		public final File file;
		public final Map<String, String> fields;

		Upload(String kind, File file, Map<String, String> fields) {
			this.kind = kind;
			this.file = file;
			this.fields = Collections.unmodifiableMap(fields);
		}
	}

	static final ObjectMapper JSON = new ObjectMapper();

	private final File dataDir;
	private final File uploadDir;
	private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
	private int uploadCount;
	private HttpServer http;
	private ExecutorService executor;
	private FormApi formApi;
	private Surveys surveys;

	private StandInServer(File dataDir, File uploadDir) {
		this.dataDir = dataDir;
		this.uploadDir = uploadDir;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
		File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
		File uploads = new File(args.length > 2 ? args[2] : defaultUploadDir());
		StandInServer s = start(port, data, uploads);
		System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + ", data " + data
				+ ", uploads " + uploads.getAbsolutePath());
	}

	public static String defaultUploadDir() {
		return System.getProperty("standin.uploads", "stubs/standin/server/uploads");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one (see {@link #port()}). */
	public static StandInServer start(int port, File dataDir, File uploadDir) throws IOException {
		StandInServer s = new StandInServer(dataDir, uploadDir);
		s.formApi = new FormApi(s);
		s.surveys = new Surveys(s);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/app", s.formApi);
		s.http.createContext("/tacho/public/rest/fileService/uploadFile", new TachoFileUpload(s));
		s.http.createContext("/rest/restStationsService/getStations", new Stations(s));
		s.http.createContext("/rest/restSurveyService/", s.surveys);
		s.http.createContext("/maps", new Directions());
		s.executor = Executors.newCachedThreadPool();
		s.http.setExecutor(s.executor);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The stored uploads, oldest first. */
	public List<Upload> uploads() {
		synchronized (uploads) {
			return Collections.unmodifiableList(new ArrayList<Upload>(uploads));
		}
	}

	public FormApi formApi() {
		return formApi;
	}

	public Surveys surveys() {
		return surveys;
	}

	JsonNode data(String name) throws IOException {
		return JSON.readTree(new File(dataDir, name));
	}

	/** A new folder under the upload folder, named by kind, time and sequence. */
	synchronized File newUploadFolder(String kind) {
		File f = new File(uploadDir, kind + "-" + System.currentTimeMillis() + "-" + (++uploadCount));
		if (!f.mkdirs()) {
			throw new IllegalStateException("cannot create " + f);
		}
		return f;
	}

	void recordUpload(String kind, File file, Map<String, String> fields) {
		uploads.add(new Upload(kind, file, fields));
	}
}
