/*
 * Fixed header-only command that readSignature sends before requesting the signature.
 */
package valrotix.card.apdu;

public class CertificateCommand extends BaseApdu{

	public CertificateCommand(){
		super((byte)0x80, 
		(byte)0x2a, 
		(byte)0x90, 
		(byte)0x00);
	}
}
