// Stand-in for the company's server, for runs and tests; not part of the app.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Request parsing and replies shared by the areas. */
final class Http {

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** One part of a multipart body. */
	static final class Part {
		String name, fileName, contentType;
		byte[] data;

		String text() {
			return new String(data, UTF8);
		}
	}

	private Http() {
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** name=value&amp;... as in a query or an application/x-www-form-urlencoded body. */
	static Map<String, String> urlDecoded(String text) throws UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (text == null) {
			return m;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	/** The parts of a multipart/form-data body; empty when the request is not multipart. */
	static List<Part> multipart(HttpExchange ex, byte[] body) {
		List<Part> parts = new ArrayList<Part>();
		String boundary = param(ex.getRequestHeaders().getFirst("Content-Type"), "boundary");
		if (boundary == null) {
			return parts;
		}
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = indexOf(body, "\r\n".getBytes(UTF8), start) + 2;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(UTF8), start);
			if (start < 2 || next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			Part p = new Part();
			if (headerEnd >= 0 && headerEnd < next) {
				for (String line : new String(body, start, headerEnd - start, UTF8).split("\r\n")) {
					String lower = line.toLowerCase(Locale.ROOT);
					if (lower.startsWith("content-disposition:")) {
						p.name = param(line, "name");
						p.fileName = param(line, "filename");
					} else if (lower.startsWith("content-type:")) {
						p.contentType = line.substring(13).trim();
					}
				}
				start = headerEnd + 4;
			}
			p.data = Arrays.copyOfRange(body, start, next);
			parts.add(p);
			pos = next + 2;
		}
		return parts;
	}

	/** The form fields of a urlencoded or multipart POST (file parts left out). */
	static Map<String, String> fields(byte[] body, List<Part> parts) throws IOException {
		if (parts.isEmpty()) {
			return urlDecoded(new String(body, UTF8));
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Part p : parts) {
			if (p.fileName == null && p.name != null) {
				m.put(p.name, p.text());
			}
		}
		return m;
	}

	/** A parameter of a header value, e.g. boundary=... or name="..."; null when absent. */
	static String param(String header, String name) {
		if (header == null) {
			return null;
		}
		for (String item : header.split(";")) {
			String t = item.trim();
			if (t.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
				String v = t.substring(name.length() + 1).trim();
				return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
		byte[] b = text.getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static void json(HttpExchange ex, Object value) throws IOException {
		reply(ex, 200, "application/json", StandInServer.JSON.writeValueAsString(value));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
