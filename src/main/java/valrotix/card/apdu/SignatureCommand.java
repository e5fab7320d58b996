/*
 * Requests a signature of the given expected length. SIGN_SIZES lists the lengths readSignature
 * tries, in order.
 */
package valrotix.card.apdu;

public class SignatureCommand extends BaseApdu{

	public static final int[] SIGN_SIZES = new int[] { 64, 96, 128 };
	
	public SignatureCommand(int le){
		super((byte)0, 
		(byte)0x2a, 
		(byte)0x9e, 
		(byte)0x9a, 
		le);
	}
}
