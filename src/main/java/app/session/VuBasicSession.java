/*
 * Concrete VuSessionBase that forwards all six arguments unchanged; BasicVuExtract is built from
 * this type.
 */
package app.session;

import app.valrotix.core.device.Transport;

import java.io.OutputStream;

public class VuBasicSession
	extends VuSessionBase
{
	
	public VuBasicSession(Transport transport, OutputStream output,
		VuChannel link,
	    boolean retryEnabled,
		boolean extended,
	  	CardClient card)
	{
		super(transport, output, link, retryEnabled, extended, card);
	}
}
