/*
 * Holds one id written as a literal number, not read from R.
 */
package com.callatec.res;

public final class MainIds {
	
	public final static int main = 2131361792; 

}
