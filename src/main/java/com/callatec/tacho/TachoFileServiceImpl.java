/*
 * Uploads one file plus a request object as a multipart POST to a fixed path under a settable base
 * URL. It uses one RestTemplate whose converters are cut down to a single form converter. Callers
 * reach that template through getClient to set its part converters before calling upload.
 */
package com.callatec.tacho;

import android.content.Context;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;

public final class TachoFileServiceImpl implements TachoFileService {

	private String baseUrl = "";
	private HashMap<String, String> cookies = new HashMap<String, String>();
	private HashMap<String, String> headers = new HashMap<String, String>();

	private RestTemplate client = new RestTemplate();

	public TachoFileServiceImpl(Context context) {
		super();
		// The list from client.getMessageConverters() is emptied and left with one new
		// FormHttpMessageConverter.
		// ServerApiClient.uploadTachoFile later sets that element's converter list.
		client.getMessageConverters().clear();
		client.getMessageConverters().add(new FormHttpMessageConverter());
	}

	@Override
	public RestTemplate getClient() {
		return client;
	}

	@Override
	public void upload(TachoFileUploadRequest request,
                           Resource fileData) {

		HttpHeaders headers = new HttpHeaders();
		// The multipart content type makes FormHttpMessageConverter write the map as separate
		// parts.
		headers.set("Content-Type", "multipart/form-data");

		// Multipart body with the file and the request parameters, wrapped with the headers
		LinkedMultiValueMap map = new LinkedMultiValueMap<>();
		// LinkedMultiValueMap keeps insertion order, so the file part is written before
		// inputParameters.
		map.add("tachoFile", fileData);
		map.add("inputParameters", request);
		HttpEntity requestEntity = new HttpEntity<>(map, headers);

		// baseUrl starts as an empty string, so without setBaseUrl only the bare path is used.
		client.exchange(baseUrl.concat("/public/rest/fileService/uploadFile"), HttpMethod.POST, requestEntity, null);

	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
