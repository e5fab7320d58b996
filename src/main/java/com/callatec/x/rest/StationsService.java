/*
 * Contract for fetching the station list from a settable base URL.
 */
package com.callatec.x.rest;

import com.callatec.opentach.rest.beans.RestResponseStations;

public interface StationsService {

	public RestResponseStations getStations();
	
	public void setBaseUrl(String baseUrl);
	
}
