package app.session;

import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;

public abstract interface CardClient
{
  /**
   * A null return means no ATR is available; VuHandshake then fails with nocompanycardready.
   */
  public abstract byte[] readCard()
    throws VuException, IOException;

  /**
   * Relays one APDU and returns the reply.
   */
  public abstract byte[] sendCard(byte[] paramArrayOfByte)
    throws VuException, IOException;
}
