/*
 * Wraps the score rows of a sent survey. Unlike the other list wrappers, it is not Serializable.
 */
package com.callatec.opentach.activities.surveys.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of sendOptions, JSON {"sendOptionsResponse":[{"correct":..,"wrong":..}]}.
 */
public class SendOptionsResponseList {

	protected List<SendOptionsResponse> sendOptionsResponse = new ArrayList<SendOptionsResponse>();

	public List<SendOptionsResponse> getSendOptionsResponse() {
		return sendOptionsResponse;
	}

	public void setSendOptionsResponse(List<SendOptionsResponse> sendOptionsResponse) {
		// Null becomes a new empty list, so callers need only check that the list is not empty
		// before reading its first row.
		this.sendOptionsResponse = sendOptionsResponse != null ? sendOptionsResponse : new ArrayList<SendOptionsResponse>();
	}

}
