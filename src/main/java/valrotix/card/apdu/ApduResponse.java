/*
 * Read-only view of a card reply: its two status bytes plus the body.
 */
package valrotix.card.apdu;

public interface ApduResponse {

	byte getSw2();
	
	byte getSw1();
	
	byte[] getRawBody();
	
	byte[] getData();
}
