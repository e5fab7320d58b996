package com.callatec.tacho;

import com.callatec.log.LogManager;

import app.valrotix.core.vu.extract.VuException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Posts form fields, and files, as multipart/form-data and returns the server's reply text.
 */
public class HttpFormPoster {

	/**
	 * Each entry of fileParams is sent as a file part named like its key. Returns null when the
	 * request fails or the server answers with an error status.
	 */
	public String post(String url, int timeoutMs, Map<String, String> params, Map<String, byte[]> fileParams) {
		try {
			String boundary = UUID.randomUUID().toString();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(fields(boundary, params));
			if (fileParams != null) {
				for (Map.Entry<String, byte[]> file : fileParams.entrySet()) {
					body.write(fileHeader(boundary, file.getKey(), file.getKey()));
					body.write(file.getValue());
					body.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
			}
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return send(url, timeoutMs, boundary, body.size(), new ByteArrayInputStream(body.toByteArray()));
		} catch (Exception e) {
			LogManager.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Streams length bytes of is as the part "file" named fileName, after the fields, and closes
	 * is. Returns null when the connection fails; an error status throws a VuException whose
	 * message is the server's reply, such as NOT_AVAILABLE_DATA.
	 */
	public String postFile(String url, int timeoutMs, Map<String, String> params, long length, String fileName,
			InputStream is) throws VuException {
		try {
			String boundary = UUID.randomUUID().toString();
			byte[] fields = fields(boundary, params);
			byte[] header = fileHeader(boundary, "file", fileName);
			byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
			InputStream body = new SequenceInputStream(Collections.enumeration(Arrays.asList(
					new ByteArrayInputStream(fields), new ByteArrayInputStream(header), is,
					new ByteArrayInputStream(end))));
			return send(url, timeoutMs, boundary, fields.length + header.length + length + end.length, body);
		} catch (IOException e) {
			LogManager.getLogger().logException(e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] fields(String boundary, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> field : params.entrySet()) {
				sb.append("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
						.append(field.getValue() == null ? "" : field.getValue()).append("\r\n");
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] fileHeader(String boundary, String name, String fileName) {
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private String send(String url, int timeoutMs, String boundary, long length, InputStream body)
			throws IOException, VuException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed length, so the body goes out as it is read instead of being buffered first.
			connection.setFixedLengthStreamingMode(length);
			OutputStream out = connection.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = body.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while (in != null && (read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			String text = new String(reply.toByteArray(), StandardCharsets.UTF_8);
			if (status / 100 != 2) {
				throw new VuException(text.trim().isEmpty() ? "HTTP " + status : text.trim());
			}
			return text;
		} finally {
			connection.disconnect();
		}
	}
}
