// Stands in for the ACS smart-card reader driver library (com.acs.smartcard), which no registry serves; only the members the app calls.
package com.acs.smartcard;

/**
 * A reader or card failure.
 */
public class ReaderException extends Exception {

	public ReaderException(String message) {
		super(message);
	}
}
