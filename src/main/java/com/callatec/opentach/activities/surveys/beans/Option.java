package com.callatec.opentach.activities.surveys.beans;

import java.io.Serializable;

/**
 * One answer of a question; the id is a numeric string.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String idOption;
	protected String name;

	public String getIdOption() {
		return idOption;
	}

	public void setIdOption(String idOption) {
		this.idOption = idOption;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
