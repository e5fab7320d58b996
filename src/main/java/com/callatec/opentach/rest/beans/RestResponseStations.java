/*
 * Adds the station list to the shared code and codeDesc; the field stays null until it is set.
 */
package com.callatec.opentach.rest.beans;

import com.callatec.opentach.activities.stations.beans.StationList;

/**
 * Reply of restStationsService/getStations.
 */
public class RestResponseStations extends RestResponse {

	protected StationList stationList;

	public StationList getStationList() {
		return stationList;
	}

	public void setStationList(StationList stationList) {
		this.stationList = stationList;
	}

}
