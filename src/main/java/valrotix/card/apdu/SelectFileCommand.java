/*
 * Selects a file by its two-byte id. Ids of any other length are rejected after the header is
 * built.
 */
package valrotix.card.apdu;

public class SelectFileCommand extends BaseApdu{

	public SelectFileCommand(byte[] fileId){
		super((byte)0, 
		(byte)0xA4, 
		(byte)2, 
		(byte)0x0C,
		fileId);
		
		if(fileId.length != 2){
			throw new IllegalArgumentException("error.apdu.fileidentifierlength2");
		}
	}
}
