/*
 * Marker extending Device; HandshakeSession.getProtocol casts the device to it.
 */
package b.c.a.a.j.session;

import app.valrotix.core.device.Device;

public interface Link
	extends Device
{

}
