// Stands in for the ACS smart-card reader driver library (com.acs.smartcard), which no registry serves; only the members the app calls.
package com.acs.smartcard;

/**
 * The reader features; the app only creates it.
 */
public class Features {

	public Features() {
	}
}
