/*
 * Describes one card file to extract: its two-byte id, expected byte count, whether a signature
 * follows, and a label used in logs. The size drives both the chunked reads and the progress
 * count.
 */
package valrotix.card.apdu;

public class FileEntry {

	private final byte[] fileId;
	private final int size;
	private final boolean sign;
	private final String description;
	
	public FileEntry(byte[] fileId, int size, boolean sign, String description){
		this.fileId = fileId;
		this.size = size;
		this.sign = sign;
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public byte[] getFileId() {
		return fileId;
	}

	public int getSize() {
		return size;
	}

	public boolean isSigned(){
		return this.sign;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append(super.toString());
		sb.append("--> ");
		
		for(int i=0; i < fileId.length; i++){
			sb.append(fileId[i]);
			sb.append(" ");
		}
		
		return sb.toString();
	}
}
