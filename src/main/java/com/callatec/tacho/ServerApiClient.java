/*
 * Talks to the back-end server. Most calls build a form of string fields naming an app.operation,
 * post it to the Server.Url setting and read a text reply. Depending on the call, the reply is
 * checked for "OK", required to be non-null, decoded from Base64 or parsed as JSON. readCard and
 * sendCard relay smart-card traffic this way, with the APDU and its reply carried as Base64.
 * uploadTachoFile instead sends a multipart request through fileService and its RestTemplate. The
 * network calls rely on the three protected fields, which a subclass must set before they run.
 */
package com.callatec.tacho;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import valrotix.data.DataFileReader;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import com.callatec.OpentachApplication;
import com.callatec.PreferenceStore;
import com.callatec.dto.Company;
import com.callatec.dto.UserSettings;
import com.callatec.log.LogManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.session.CardClient;
import app.valrotix.core.vu.extract.VuException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Map;

public class ServerApiClient implements CardClient {
	protected OpentachApplication config;
	protected PreferenceStore settingsRepository;
	protected TachoFileService fileService;

	private String postForm(Map<String, String> params, Map<String, byte[]> fileParams) {
		String requestUrl = config.readMetaString("Server.Url", null);
		HttpFormPoster formPoster = new HttpFormPoster();
		// All four callers of this helper turn a null result into an exception.
		return formPoster.post(requestUrl, 60000, params, fileParams);
	}

	private String getPin() {
		return config.getDeviceUuid();
	}

	public String detectFileName(byte[] fileData) {
		String response = null;
		try {
			// Any exception while opening or reading the data is logged and falls back to the
			// fixed name PDAFile.TGD, so the upload still gets a file name.
			response =  DataFileReader.open(fileData).readField(null, (byte) 3, null);
		} catch (Exception e) {
			LogManager.getLogger().logException(e);
			response = "PDAFile.TGD";
		}
		return response;
	}

	public List<Company> getUserCompanies(String user, String password) throws IOException {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("app.operation", "app.getusercompanies");
		p.put("app.user", user);
		p.put("app.password", password);
		String json = postForm(p, null);
		// A missing reply becomes an IOException. Malformed JSON also surfaces as an IOException
		// from Jackson.
		if (json == null)
			throw new IOException("NO_SERVER_RESPONSE");

		ObjectMapper parser = new ObjectMapper();
		// The anonymous TypeReference keeps the List<Company> element type, so each array entry is
		// bound to a Company.
		return parser.readValue(json, new TypeReference<List<Company>>() {
		});
	}

	public void localizeSmartphone(String smartphoneId, double latitude, double longitude,
			float accuracy) throws VuException {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("app.operation", "app.localizesmartphone");
		p.put("smartphoneid", smartphoneId);
		p.put("latitude", Double.toString(latitude));
		p.put("longitude", Double.toString(longitude));
		// Accuracy is sent only when positive, so 0 or a negative value leaves the field out. For
		// example, 12.5f goes out as "12.5".
		if (accuracy > 0)
			p.put("accuracy", Float.toString(accuracy));
		String response = postForm(p, null);
		// Any reply other than exactly "OK", null included, is thrown with the reply as its
		// message.
		if (!"OK".equals(response))
			throw new VuException(response);
	}

	public void sendCloudFile(String packageId, long length, String name, InputStream is)
			throws VuException {
		HashMap<String, String> p = new HashMap<String, String>();
		try {
			p.put("pin", getPin());
		} catch (Exception e) {
			LogManager.getLogger().logException(e);
			// Any failure to get the device UUID is logged and reported under one fixed code.
			throw new VuException("CANNOT_FIND_PINNUMBER");
		}
		if (packageId != null)
			p.put("note", packageId);
		p.put("app.operation", "app.cloudfile");
		String requestUrl = config.readMetaString("Server.Url", null);
		HttpFormPoster formPoster = new HttpFormPoster();
		// The stream is posted with its declared length and name. Any non-null reply counts as
		// success.
		String response = formPoster.postFile(requestUrl, 60000, p, length, name, is);
		if (response == null)
			throw new VuException("NO_RESPONSE_AFTER_SEND");
	}

	@Override
	public byte[] readCard() throws VuException, IOException {
		UserSettings s = settingsRepository.getUserSettings();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("app.user", s.getUser());
		p.put("app.password", s.getPassword());
		p.put("app.company", s.getCompany().getCif());
		p.put("app.operation", "app.checkremotecardavailable");
		String requestUrl = config.readMetaString("Server.Url", null);
		HttpFormPoster formPoster = new HttpFormPoster();
		String response = formPoster.post(requestUrl, 60000, p, null);

		if (response == null) {
			throw new VuException("NO_SERVER_RESPONSE");
		}
		return decodeBase64(response);
	}

	protected byte[] decodeBase64(String response) throws IOException {
		// The decoder is read in 500-byte chunks until it returns -1. An empty reply yields an
		// empty array, and "QUJD" yields the three bytes of "ABC".
		Base64InputStream base64Stream = new Base64InputStream(new ByteArrayInputStream(response.getBytes()), Base64.DEFAULT);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[500];
			while (true) {
				int r = base64Stream.read(buffer, 0, buffer.length);
				if (r < 0)
					break;
				bos.write(buffer, 0, r);
			}
			return bos.toByteArray();
		} finally {
			try {
				// Closing happens in finally with its exceptions ignored, so a close failure never
				// replaces the decoded result or a read error.
				base64Stream.close();
			} catch (Exception e){}
		}
	}

	@Override
	public byte[] sendCard(byte[] data) throws VuException, IOException {
		UserSettings s = settingsRepository.getUserSettings();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("app.user", s.getUser());
		p.put("app.password", s.getPassword());
		p.put("app.company", s.getCompany().getCif());
		p.put("app.operation", "app.sendapdu");
		// The outgoing APDU travels as Base64 text in the apdu field, and the server's Base64
		// reply is decoded back to bytes.
		p.put("apdu", toBase64(data));
		String response = postForm(p, null);

		if (response == null) {
			throw new VuException("NO_SERVER_RESPONSE");
		}

		return decodeBase64(response);
	}

	public String toBase64(byte[] rawData) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Base64OutputStream base64Stream = new Base64OutputStream(baos, Base64.NO_WRAP);
		base64Stream.write(rawData);
		base64Stream.flush();
		// close() writes the final partial group with its padding, so baos is read only after it.
		// NO_WRAP adds no line breaks: 1 byte gives 4 characters ending in "==", and 3 bytes also
		// give 4 characters.
		base64Stream.close();
		return new String(baos.toByteArray());
	}

	public void identifySmartphone(String smartphoneId, String tokenId) throws VuException {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("app.operation", "app.identifysmartphone");
		p.put("smartphoneid", smartphoneId);
		p.put("tokenid", tokenId);
		String response = postForm(p, null);
		if (!"OK".equals(response))
			throw new VuException(response);
	}

	public void uploadTachoFile(final Date downloadDateTime, final byte[] fileData, Double latitude, Double longitude) {
        TachoFileUploadRequest request = new TachoFileUploadRequest();

        request.setCif( getPin());
        request.setLatitude( latitude == null ? null: String.valueOf(latitude) );
        request.setLongitude( longitude == null ? null: String.valueOf(longitude));
        // The 'Z' is a quoted literal, so the time itself is formatted in UTC.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null date, latitude or longitude stays null, and the request's NON_NULL setting then
        // leaves it out of the JSON.
        request.setDownloadDateTime( downloadDateTime == null ? null: utcFormat.format(downloadDateTime));
        request.setReportMail( settingsRepository.getReportMail());
        request.setSourceType("MOV");

        // The name, detected or fallback, is final so the anonymous resource below can return it.
        final String fileName = detectFileName(fileData);
        // The overriding getFilename() hands out the detected file name for this content.
        ByteArrayResource fileContent = new ByteArrayResource(fileData) {
			@Override
			public String getFilename() {
				// FormHttpMessageConverter uses this value as the filename of the tachoFile part.
				return fileName;
			}
		};

        // The base URL is set again on every upload, because the service appends its fixed path to
        // it.
        fileService.setBaseUrl( config.readMetaString(
        		"tachoFileService.url", null));


		RestTemplate client = fileService.getClient();
		// Every element of client.getMessageConverters() that is a FormHttpMessageConverter gets the
		// four-entry list below, in this order. Other elements are left as they are.
		for (HttpMessageConverter e :  client.getMessageConverters()) {
			if (e instanceof FormHttpMessageConverter) {

				ArrayList converters = new ArrayList();
				converters.add(new ByteArrayHttpMessageConverter());
				StringHttpMessageConverter ixc = new StringHttpMessageConverter();
				// ixc is configured with setWriteAcceptCharset(false) before it is added.
				ixc.setWriteAcceptCharset(false);
				converters.add(ixc);
				converters.add( new ResourceHttpMessageConverter());
				// With this list, the resource part is written by ResourceHttpMessageConverter and
				// the request object is written as JSON by the Jackson converter.
				converters.add(new MappingJackson2HttpMessageConverter());
				((FormHttpMessageConverter)e).setPartConverters(converters);
			}
		}

        fileService.upload(request, fileContent);
    }
}
