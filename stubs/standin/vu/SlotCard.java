// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

/**
 * A card in the unit's slot, as the unit's card reader sees it: a command APDU in, the response
 * data followed by SW1 SW2 out (standin.card.TachoCard::process fits).
 */
public interface SlotCard {
	byte[] process(byte[] apdu);
}
