package valrotix.card.apdu;

import java.io.OutputStream;
import valrotix.card.ExtractionSession;
import app.valrotix.core.device.Transport;

public class CardSession extends ExtractionSession {

    public CardSession(Transport transport, OutputStream pout,
                       ApduTransport apduTransport, byte[] etsiReq) {
        super(transport, pout, apduTransport);
    }
}
