package com.callatec.opentach.activities.surveys.beans;

import java.util.List;

/**
 * Body of sendOptions: the driver, the survey, the device and the chosen option ids in question
 * order.
 */
public class RestOptionsSend {

	protected String dni;
	protected String surveyId;
	protected String deviceUuid;
	protected List<Number> responses;

	public RestOptionsSend(String dni, String surveyId, String deviceUuid, List<Number> responses) {
		this.dni = dni;
		this.surveyId = surveyId;
		this.deviceUuid = deviceUuid;
		this.responses = responses;
	}

	public String getDni() {
		return dni;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public List<Number> getResponses() {
		return responses;
	}

}
