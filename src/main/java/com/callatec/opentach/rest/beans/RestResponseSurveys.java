/*
 * Adds the survey list to the shared code and codeDesc; the field stays null until it is set.
 */
package com.callatec.opentach.rest.beans;

import com.callatec.opentach.activities.surveys.beans.SurveyList;

/**
 * Reply of restSurveyService/getSurveys.
 */
public class RestResponseSurveys extends RestResponse {

	protected SurveyList surveyList;

	public SurveyList getSurveyList() {
		return surveyList;
	}

	public void setSurveyList(SurveyList surveyList) {
		this.surveyList = surveyList;
	}

}
