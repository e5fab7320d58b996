/*
 * Fetches the station list with a Spring RestTemplate limited to the Jackson JSON converter,
 * POSTing to the base URL plus a fixed path. The base URL starts empty and is set by
 * ServiceClient.configureUrls.
 */
package com.callatec.x.rest;

import android.content.Context;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import com.callatec.opentach.rest.beans.RestResponseStations;

import java.util.HashMap;
import java.util.Map;

public final class StationsServiceImpl implements StationsService {

	private RestTemplate client;
	private Map<String, Object> cached = new HashMap<String, Object>();
	private Map<String, Object> headers = new HashMap<String, Object>();
	private String baseUrl;
	
	public StationsServiceImpl(Context context) {
		super();
		client = new RestTemplate();
		
		baseUrl = "";
		
		client.getMessageConverters().clear();
		client.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	}
	
	@Override
	public RestResponseStations getStations() {
		HttpMethod endpoint = HttpMethod.POST;
		
		// This call has no input of its own, so an empty map is posted as the body.
		LinkedMultiValueMap<String, String> Nothing = new LinkedMultiValueMap<String, String>();
		HttpEntity<LinkedMultiValueMap<String, String>> request = new HttpEntity<LinkedMultiValueMap<String, String>>(Nothing);

		// The reply is mapped to RestResponseStations. An error HTTP status throws from exchange,
		// which ServiceClient.getStations logs and turns into E_CALLING_SERVICE.
		RestResponseStations result = (RestResponseStations) client.exchange(baseUrl.concat("/restStationsService/getStations"),
				endpoint, request, RestResponseStations.class).getBody();
		return result;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
