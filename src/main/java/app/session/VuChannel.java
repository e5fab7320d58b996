package app.session;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.device.Device;
import app.valrotix.core.vu.extract.CrcException;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;

public abstract interface VuChannel
  extends Device
{
  @Override
  public abstract void sendByte(byte b)
    throws VuException, IOException;

  @Override
  public abstract boolean isReady();

  /**
   * Reads and CRC-checks a reply without writing anything first.
   */
  public abstract byte[] transmitApdu(ApduMessage paramApduMessage)
    throws CrcException, IOException;

  /**
   * Reads a single raw byte; VuHandshake uses it to consume a wakeup echo.
   */
  public abstract byte getStatus()
    throws NoResponseException;
}
