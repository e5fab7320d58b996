/*
 * Single no-argument callback, invoked to report that help was closed.
 */
package com.callatec.x.help;

public interface HelpCloseListener {

	void onCloseHelp();
	
}
