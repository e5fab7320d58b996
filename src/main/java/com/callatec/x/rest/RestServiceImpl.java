/*
 * Implements the survey calls with a Spring RestTemplate. Each method wraps its request bean in an
 * HttpEntity, POSTs it to the base URL plus a fixed service path, and returns the JSON body mapped
 * to the response bean class. The base URL is empty until setBaseUrl is called, which
 * ServiceClient.configureUrls does with a manifest value.
 */
package com.callatec.x.rest;

import android.content.Context;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import com.callatec.opentach.activities.surveys.beans.RestOptionsSend;
import com.callatec.opentach.activities.surveys.beans.RestSurveyRequest;
import com.callatec.opentach.activities.surveys.beans.RestSurveysRequest;
import com.callatec.opentach.rest.beans.RestResponseOptions;
import com.callatec.opentach.rest.beans.RestResponseQuestions;
import com.callatec.opentach.rest.beans.RestResponseSurveys;

import java.util.HashMap;
import java.util.Map;

public final class RestServiceImpl implements RestService {

	private RestTemplate client;
	private Map<String, Object> cached = new HashMap<String, Object>();
	private Map<String, Object> headers = new HashMap<String, Object>();
	/**
	 * Prefix joined by concat to each service path; a null value set here makes every call throw
	 * NullPointerException.
	 */
	private String baseUrl;
	
	public RestServiceImpl(Context context) {
		super();
		client = new RestTemplate();
		
		baseUrl = "";
		
		// Only the Jackson converter is kept, so request beans are written and responses read as
		// JSON. A body that Jackson cannot map fails in exchange.
		client.getMessageConverters().clear();
		client.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	}
	
	@Override
	public RestResponseOptions sendOptions(RestOptionsSend options) {
		HttpMethod endpoint = HttpMethod.POST;
		
		HttpEntity<RestOptionsSend> request = new HttpEntity<RestOptionsSend>(options);

		// By default exchange throws on error HTTP statuses, and getBody is null when the reply
		// has no body. ServiceClient turns both cases into E_CALLING_SERVICE.
		RestResponseOptions result = (RestResponseOptions) client.exchange(baseUrl.concat("/restSurveyService/sendOptions"),
				endpoint, request, RestResponseOptions.class).getBody();
		
		return result;
	}
	
	@Override
	public RestResponseQuestions getQuestions(RestSurveyRequest surveyRequest) {
		HttpMethod endpoint = HttpMethod.POST;
		
		HttpEntity<RestSurveyRequest> request = new HttpEntity<RestSurveyRequest>(surveyRequest);

		RestResponseQuestions result = (RestResponseQuestions) client.exchange(baseUrl.concat("/restSurveyService/getQuestions"),
				endpoint, request, RestResponseQuestions.class).getBody();
		
		return result;
	}

	@Override
	public RestResponseSurveys getSurveys(RestSurveysRequest surveysRequest) {
		HttpMethod endpoint = HttpMethod.POST;
		
		HttpEntity<RestSurveysRequest> request = new HttpEntity<RestSurveysRequest>(surveysRequest);

		RestResponseSurveys result = (RestResponseSurveys) client.exchange(baseUrl.concat("/restSurveyService/getSurveys"),
				endpoint, request, RestResponseSurveys.class).getBody();
		
		return result;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
