package valrotix.card.apdu;

import java.io.OutputStream;
import valrotix.card.ExtractionSession;
import valrotix.card.Transport2;

public class CardSession extends ExtractionSession {

    public CardSession(Transport2 transport, OutputStream pout,
                       ApduTransport apduTransport, byte[] etsiReq) {
        super(transport, pout, apduTransport);
    }
}
