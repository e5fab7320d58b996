/*
 * Adds a sent survey's score list to the code and codeDesc that every reply carries.
 */
package com.callatec.opentach.rest.beans;

import com.callatec.opentach.activities.surveys.beans.SendOptionsResponseList;

/**
 * Reply of restSurveyService/sendOptions.
 */
public class RestResponseOptions extends RestResponse {

	/**
	 * Has no default value, so it stays null until it is set, unlike the list inside it.
	 */
	protected SendOptionsResponseList sendOptionsResponseList;

	public SendOptionsResponseList getSendOptionsResponseList() {
		return sendOptionsResponseList;
	}

	public void setSendOptionsResponseList(SendOptionsResponseList sendOptionsResponseList) {
		this.sendOptionsResponseList = sendOptionsResponseList;
	}

}
