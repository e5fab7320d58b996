/*
 * A connection that sends one command and returns the card's reply.
 */
package valrotix.card.apdu;

import java.io.IOException;
import valrotix.card.Connection;

public interface ApduTransport extends Connection {

	ApduResponse send(Apdu command) throws IOException;
}
