/*
 * Remote card used during authentication: readCard yields the ATR, or null when no card is ready,
 * and sendCard relays one APDU and returns the card's reply.
 */
package app.session;

import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;

public interface CardClient
{
  byte[] readCard()
    throws VuException, IOException;

  byte[] sendCard(byte[] apdu)
    throws VuException, IOException;
}
