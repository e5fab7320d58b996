/*
 * Carries the stations of one reply as a single Serializable object.
 */
package com.callatec.opentach.activities.stations.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stations of one reply, JSON {"stations":[...]}.
 */
public class StationList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, but setStations stores whatever it is given, null included.
	 */
	protected List<Station> stations = new ArrayList<Station>();

	public List<Station> getStations() {
		return stations;
	}

	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

}
