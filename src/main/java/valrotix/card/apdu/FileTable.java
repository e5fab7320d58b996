/*
 * Static catalogue of what is read from a card. It holds the two fixed files read first, the id of
 * the file that receives the download time, and one list per generation. List order is the order
 * in which records are written. Each size is the byte count passed to readBinaryChunks and used by
 * computeListSize.
 */
package valrotix.card.apdu;

import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;

public class FileTable {

	/**
	 * Same id as the Last Card Download entries in both lists. updateExtractionDate writes the
	 * time to this file.
	 */
	public static final byte[] LAST_DOWNLOAD_ID = new byte[] { 0x05, 0x0E };

	/**
	 * Read before any generation is selected. Both fixed files are unsigned, so only a data record
	 * is written for each.
	 */
	public static final FileEntry TCIC_FILE = new FileEntry(new byte[] { 0x0, 0x05}, 8, false, "TCIC");
	public static final FileEntry TCICC_FILE = new FileEntry(new byte[] { 0x0, 0x02 }, 25, false, "TCICC");

	/**
	 * Builds a new list on each call. A generation with no case returns an empty list, so
	 * writeFileList reads nothing, and a null generation throws NullPointerException at the
	 * switch.
	 */
	public static List<FileEntry> listFiles(Generation gen){
		List<FileEntry> ret = new ArrayList<FileEntry>();
		
		switch(gen){
		case FIRST:
			// This 10-byte signed entry costs 1 + 1 chunk + 2 = 4 progress steps. The 13780-byte
			// activity file below costs 1 + 55 + 2 = 58.
			ret.add(new FileEntry(new byte[] { 0x05, 0x01 }, 10, true, "Aplication Identification"));
			
			// Certificates are unsigned, so only their data record is written.
			ret.add(new FileEntry(new byte[] { (byte)0xC1, 0x00 }, 194, false, "Card Certificate"));
			ret.add(new FileEntry(new byte[] { (byte)0xC1, 0x08 }, 194, false, "CA Certificate"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x20 }, 143, true, "Driver identification"));
			
			ret.add(new FileEntry(new byte[] { 0x05, 0x0e }, 4, true, "Last Card Download"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x21 }, 53, true, "Driving license info"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x02 }, 1728, true, "events data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x03 }, 1152, true, "Faults data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x04 }, 13780, true, "Diver activity data"));
			
			ret.add(new FileEntry(new byte[] { 0x05, 0x05 }, 6202, true, "Vehicles used data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x06 }, 1121, true, "Places data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x07 }, 19, true, "Current usage"));

			ret.add(new FileEntry(new byte[] { 0x05, 0x08 }, 46, true, "Control"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x22 }, 280, true, "Specific Conditions"));
			break;
		case SECOND:
			ret.add(new FileEntry(new byte[] { 0x05, 0x01 }, 17, true, "Aplication Identification"));
			
			// Second-generation certificates are 341 bytes, and this list adds a link certificate.
			ret.add(new FileEntry(new byte[] { (byte)0xC1, 0x01 }, 341, false, "Card Sign Certificate"));
			ret.add(new FileEntry(new byte[] { (byte)0xC1, 0x08 }, 341, false, "CA Certificate"));
			ret.add(new FileEntry(new byte[] { (byte)0xC1, 0x09 }, 341, false, "Link Certificate"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x20 }, 143, true, "Driver identification"));
			
			ret.add(new FileEntry(new byte[] { 0x05, 0x0e }, 4, true, "Last Card Download"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x21 }, 53, true, "Driving license info"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x02 }, 3168, true, "events data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x03 }, 1152, true, "Faults data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x04 }, 13780, true, "Diver activity data"));
			
			ret.add(new FileEntry(new byte[] { 0x05, 0x05 }, 9602, true, "Vehicles used data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x06 }, 2354, true, "Places data"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x07 }, 19, true, "Current usage"));

			ret.add(new FileEntry(new byte[] { 0x05, 0x08 }, 46, true, "Control"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x22 }, 562, true, "Specific Conditions"));

			// These two files appear only in the second-generation list.
			ret.add(new FileEntry(new byte[] { 0x05, 0x23 }, 2002, true, "Vehicle units used"));
			ret.add(new FileEntry(new byte[] { 0x05, 0x24 }, 6050, true, "gnss places"));
			break;
		// Any other generation leaves the list empty.
		default:
		}
		
		return ret;
	}
}
