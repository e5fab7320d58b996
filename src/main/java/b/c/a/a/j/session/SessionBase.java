/*
 * Abstract DownloadSession whose constructor requires a Link, the device type HandshakeSession
 * casts to in getProtocol.
 */
package b.c.a.a.j.session;

import app.valrotix.core.device.DownloadSession;
import app.valrotix.core.device.Transport;

import java.io.OutputStream;

public abstract class SessionBase
	extends DownloadSession
{
	
	public SessionBase(Transport transport, OutputStream output, Link link)
	{
		super(transport, output, link);
	}
}
