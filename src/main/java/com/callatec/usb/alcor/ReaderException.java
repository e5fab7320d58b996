/*
 * Checked exception whose message carries a reader failure reason, such as ALCOR_NO_CARD.
 */
package com.callatec.usb.alcor;

public class ReaderException extends Exception {

	public ReaderException() {
		super();
	}

	public ReaderException(String message) {
		super(message);
	}

}
