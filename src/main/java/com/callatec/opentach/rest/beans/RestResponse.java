package com.callatec.opentach.rest.beans;

/**
 * What every REST reply carries: code 0 is success; otherwise codeDesc holds the error key.
 */
public class RestResponse {

	protected int code;
	protected String codeDesc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}
}
