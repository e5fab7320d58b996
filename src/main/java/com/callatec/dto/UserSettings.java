/*
 * Holds a user name and password, both replaceable through setters, along with a company that is
 * fixed at construction.
 */
package com.callatec.dto;

/**
 * The user's server credentials and the company chosen for remote downloads.
 */
public class UserSettings {

	private String user;
	private String password;
	/**
	 * Final, so choosing another company means building a new UserSettings.
	 */
	private final Company company;

	public UserSettings(String user, String password, Company company) {
		this.user = user;
		this.password = password;
		this.company = company;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Company getCompany() {
		return company;
	}
}
