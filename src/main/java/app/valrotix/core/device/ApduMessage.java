package app.valrotix.core.device;

/**
 * A request sent through a Device; the VU side passes app.frames.Frame, the card side
 * valrotix.card.apdu.Apdu.
 */
public interface ApduMessage {
}
