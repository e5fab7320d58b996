package com.callatec.dto;

/**
 * A company the user may download for, as the server lists it: {"cif": ..., "name": ...}.
 */
public class Company {

	private String cif;
	private String name;

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
