/*
 * Contract for the survey back end: fetching surveys, fetching a survey's questions, and sending
 * the chosen options. It also lets callers set the base URL that every request path is joined to,
 * so the same calls can be pointed at whichever server the application settings name.
 */
package com.callatec.x.rest;

import com.callatec.opentach.activities.surveys.beans.RestOptionsSend;
import com.callatec.opentach.activities.surveys.beans.RestSurveyRequest;
import com.callatec.opentach.activities.surveys.beans.RestSurveysRequest;
import com.callatec.opentach.rest.beans.RestResponseOptions;
import com.callatec.opentach.rest.beans.RestResponseQuestions;
import com.callatec.opentach.rest.beans.RestResponseSurveys;

public interface RestService {

	public RestResponseSurveys getSurveys(RestSurveysRequest request);
	
	public RestResponseQuestions getQuestions(RestSurveyRequest request);
	
	public RestResponseOptions sendOptions(RestOptionsSend request);
	
	public void setBaseUrl(String baseUrl);
	
}
