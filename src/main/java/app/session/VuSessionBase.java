/*
 * Holds the card client and two flags read by VuHandshake.connect: retryEnabled picks the 0x0A
 * path that writes the ReadFrame through sendCommand, and extended adds a status read on the other
 * path. All three are final and set once in the constructor.
 */
package app.session;

import app.valrotix.core.device.DownloadSession;
import app.valrotix.core.device.Transport;

import java.io.OutputStream;

public abstract class VuSessionBase
	extends DownloadSession
{
	private final CardClient card;
	private final boolean retryEnabled;
	private final boolean extended;
	
	public VuSessionBase(Transport transport, OutputStream output, VuChannel link,
	    boolean retryEnabled, boolean extended, CardClient card)
	{
		super(transport, output, link);
		
		this.card = card;
		this.retryEnabled = retryEnabled;
		this.extended = extended;
	}
	
	public CardClient getCard()
	{
		return this.card;
	}
	
	public boolean isExtended()
	{
		return this.extended;
	}
	
	public boolean isRetryEnabled()
	{
		return this.retryEnabled;
	}
}
