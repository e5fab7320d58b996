/*
 * Holds one station's name, place, coordinates and service flags, each field with a plain getter
 * and setter. Because it is Serializable, a whole Station can be put into an intent extra and read
 * back on the next screen.
 */
package com.callatec.opentach.activities.stations.beans;

import java.io.Serializable;

/**
 * One station of the REST stations service, read by Jackson and passed between screens as an
 * intent extra.
 */
public class Station implements Serializable {

	/**
	 * Fixed, so the serialized form is matched by this id rather than by one computed from the
	 * class's members.
	 */
	private static final long serialVersionUID = 1L;

	protected String name;
	protected String province;
	protected String address;
	/**
	 * Boxed Double, so a station with no coordinates holds null rather than 0.0, which is a real
	 * position.
	 */
	protected Double latitude;
	protected Double longitude;
	/**
	 * Primitive flags default to false, so a service that is never set reads as not offered.
	 */
	protected boolean servicePetrol;
	protected boolean serviceMarket;
	protected boolean serviceBank;
	protected boolean serviceAccomodation;
	protected boolean serviceRestaurant;
	protected boolean serviceFullDay;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public boolean isServicePetrol() {
		return servicePetrol;
	}

	public void setServicePetrol(boolean servicePetrol) {
		this.servicePetrol = servicePetrol;
	}

	public boolean isServiceMarket() {
		return serviceMarket;
	}

	public void setServiceMarket(boolean serviceMarket) {
		this.serviceMarket = serviceMarket;
	}

	public boolean isServiceBank() {
		return serviceBank;
	}

	public void setServiceBank(boolean serviceBank) {
		this.serviceBank = serviceBank;
	}

	public boolean isServiceAccomodation() {
		return serviceAccomodation;
	}

	public void setServiceAccomodation(boolean serviceAccomodation) {
		this.serviceAccomodation = serviceAccomodation;
	}

	public boolean isServiceRestaurant() {
		return serviceRestaurant;
	}

	public void setServiceRestaurant(boolean serviceRestaurant) {
		this.serviceRestaurant = serviceRestaurant;
	}

	public boolean isServiceFullDay() {
		return serviceFullDay;
	}

	public void setServiceFullDay(boolean serviceFullDay) {
		this.serviceFullDay = serviceFullDay;
	}

}
