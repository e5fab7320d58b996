// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

/**
 * How the unit authenticates the company card of a remote download: a dialogue of command APDUs
 * that the unit sends to the card through the app's relay. The unit calls {@link #begin(byte[])}
 * once per authentication, then {@link #next(byte[])} with each of the card's replies until it
 * returns null, then {@link #accepted()}.
 */
public interface CardAuthenticator {

	/** The first command for the card whose ATR is given; null ends the dialogue at once. */
	byte[] begin(byte[] atr);

	/** The next command after the card's reply (data and SW1 SW2); null when the dialogue is over. */
	byte[] next(byte[] reply);

	/** Whether the card answered correctly. */
	boolean accepted();
}
