/*
 * Concrete SessionBase that only forwards its arguments; ExtractSession is built from this type.
 */
package b.c.a.a.j.session;

import app.valrotix.core.device.Transport;

import java.io.OutputStream;

public class LegacySession
	extends SessionBase
{
	
	public LegacySession(Transport transport, OutputStream output, Link link)
	{
		super(transport, output, link);
	}
}
