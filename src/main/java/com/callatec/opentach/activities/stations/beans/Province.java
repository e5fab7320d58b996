/*
 * Groups stations under a province name in a mutable list; addStation recreates the list if it was
 * set to null, and removeStation does nothing when the list is null.
 */
package com.callatec.opentach.activities.stations.beans;

import java.util.ArrayList;
import java.util.List;

public class Province {

	protected String name;
	
	protected List<Station> stations;

	
	public Province(String name) {
		this(name, new ArrayList<Station>());
	}
	
	public Province(String name, List<Station> stations) {
		this.name 		= name;
		this.stations 	= stations;
	}
	
	public void addStation(Station station) {
		if (stations == null) {
			stations = new ArrayList<Station>();
		}
		this.stations.add(station);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the held list itself, so changes made by the caller affect this province.
	 */
	public List<Station> getStations() {
		return stations;
	}
	
	public void removeStation(Station station) {
		if (this.stations == null) return;
		this.stations.remove(station);
	}
	
	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

}
