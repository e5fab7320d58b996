/*
 * Holds the single survey id sent when asking for that survey's questions; it cannot change after
 * construction.
 */
package com.callatec.opentach.activities.surveys.beans;

/**
 * Body of getQuestions: {"surveyId":...}.
 */
public class RestSurveyRequest {

	protected String surveyId;

	public RestSurveyRequest(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyId() {
		return surveyId;
	}

}
