/*
 * Device contract for VuHandshake: beside the redeclared sendByte and isReady it adds
 * transmitApdu, which reads one reply, and getStatus, which reads one byte. connect uses these two
 * only on the path without retry.
 */
package app.session;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.device.Device;
import app.valrotix.core.vu.extract.CrcException;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;

public interface VuChannel
  extends Device
{
  @Override
  void sendByte(byte value)
    throws VuException, IOException;

  @Override
  boolean isReady();

  byte[] transmitApdu(ApduMessage message)
    throws CrcException, IOException;

  byte getStatus()
    throws NoResponseException;
}
