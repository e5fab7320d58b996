/*
 * Holds the driver's dni sent to list surveys; it cannot change after construction.
 */
package com.callatec.opentach.activities.surveys.beans;

/**
 * Body of getSurveys: {"dni":...}.
 */
public class RestSurveysRequest {

	protected String dni;

	public RestSurveysRequest(String dni) {
		this.dni = dni;
	}

	public String getDni() {
		return dni;
	}

}
