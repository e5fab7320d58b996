package com.callatec.opentach.rest.beans;

/**
 * Failure of a REST call. The message is a string resource name such as "E_CALLING_SERVICE".
 */
public class RestServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestServiceException(String message) {
		super(message);
	}

}
