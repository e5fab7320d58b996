package com.callatec.x.rest;

import android.content.Context;

import c.b.e.a.k;

import com.callatec.opentach.activities.surveys.beans.RestOptionsSend;
import com.callatec.opentach.activities.surveys.beans.RestSurveyRequest;
import com.callatec.opentach.activities.surveys.beans.RestSurveysRequest;
import com.callatec.opentach.rest.beans.RestResponseOptions;
import com.callatec.opentach.rest.beans.RestResponseQuestions;
import com.callatec.opentach.rest.beans.RestResponseSurveys;

import java.util.HashMap;
import java.util.Map;

public final class RestServiceImpl implements RestService {

	private k client;
	private Map<String, Object> cached = new HashMap<String, Object>();
	private Map<String, Object> headers = new HashMap<String, Object>();
	private String baseUrl;
	
	public RestServiceImpl(Context context) {
		super();
		client = new k();
		
		// Empty until setBaseUrl is called, so an early request goes to a bare path such as
		// "/restSurveyService/getSurveys".
		baseUrl = "";
		
		// Cleared first so the list holds only the single instance added next.
		client.d().clear();
		client.d().add(new c.b.c.m.k.a_2());
	}
	
	/**
	 * All three calls POST the request object to baseUrl plus a fixed path and cast the reply to
	 * the expected type. The reply's code is checked by ServiceClient, not here.
	 */
	@Override
	public RestResponseOptions sendOptions(RestOptionsSend options) {
		c.b.c.f endpoint = c.b.c.f.POST;
		
		c.b.c.b_2<RestOptionsSend> request = new c.b.c.b_2<RestOptionsSend>(options);

		RestResponseOptions result = (RestResponseOptions) client.a(baseUrl.concat("/restSurveyService/sendOptions"),
				endpoint, request, RestResponseOptions.class).a();
		
		return result;
	}
	
	@Override
	public RestResponseQuestions getQuestions(RestSurveyRequest surveyRequest) {
		c.b.c.f endpoint = c.b.c.f.POST;
		
		c.b.c.b_2<RestSurveyRequest> request = new c.b.c.b_2<RestSurveyRequest>(surveyRequest);

		RestResponseQuestions result = (RestResponseQuestions) client.a(baseUrl.concat("/restSurveyService/getQuestions"),
				endpoint, request, RestResponseQuestions.class).a();
		
		return result;
	}

	@Override
	public RestResponseSurveys getSurveys(RestSurveysRequest surveysRequest) {
		c.b.c.f endpoint = c.b.c.f.POST;
		
		c.b.c.b_2<RestSurveysRequest> request = new c.b.c.b_2<RestSurveysRequest>(surveysRequest);

		RestResponseSurveys result = (RestResponseSurveys) client.a(baseUrl.concat("/restSurveyService/getSurveys"),
				endpoint, request, RestResponseSurveys.class).a();
		
		return result;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		// Used by the next call. A null value makes every later concat throw NullPointerException.
		this.baseUrl = baseUrl;
	}

}
