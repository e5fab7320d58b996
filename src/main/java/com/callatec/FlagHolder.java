/*
 * Holds one boolean, false until setFlag changes it; access is not synchronized.
 */
package com.callatec;

public class FlagHolder {

	private boolean flag = false;
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public boolean isFlag() {
		return flag;
	}
}
