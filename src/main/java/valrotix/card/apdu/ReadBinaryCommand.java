/*
 * Read command that places the two offset bytes in P1 and P2 and len as the expected length.
 */
package valrotix.card.apdu;

public class ReadBinaryCommand extends BaseApdu{

	public ReadBinaryCommand(byte[] offset, int len){
		super((byte)0, 
		(byte)0xb0, 
		offset[0], 
		offset[1], 
		len);
	}
}
