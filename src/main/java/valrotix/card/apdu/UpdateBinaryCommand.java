/*
 * Write command that places the two offset bytes in P1 and P2 and sends data as the body.
 */
package valrotix.card.apdu;

public class UpdateBinaryCommand extends BaseApdu{

	public UpdateBinaryCommand(byte[] offset, byte[] data){
		super((byte)0, 
		(byte)0xd6, 
		offset[0], 
		offset[1], 
		data);
	}
}
