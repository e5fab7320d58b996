/*
 * Read-only view of one card command: four header bytes, an optional data body and the expected
 * response length.
 */
package valrotix.card.apdu;

public interface Apdu {

	byte getCla();
	
	byte getIns();
	
	byte getP1();
	
	byte getP2();
	
	byte[] getData();
	
	int getLe();
}
