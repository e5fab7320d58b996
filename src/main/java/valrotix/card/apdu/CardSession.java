/*
 * Builds an extraction session from a device transport, an output stream and a command transport,
 * all handed to ExtractionSession.
 */
package valrotix.card.apdu;

import java.io.OutputStream;
import valrotix.card.ExtractionSession;
import app.valrotix.core.device.Transport;

public class CardSession extends ExtractionSession {

    public CardSession(Transport transport, OutputStream output,
                       ApduTransport apduTransport, byte[] atr) {
        super(transport, output, apduTransport);
    }
}
