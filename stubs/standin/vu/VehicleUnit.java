// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The protocol core of a first-generation vehicle unit: {@link #answer(byte[])} takes one request
 * frame of the download link and returns the unit's frames (none, a reply, or response-pending
 * frames and then the reply). Frames are FMT TGT SRC [LEN] SID data CS with the unit at 0xEE; the
 * reply goes to the request's source: 0xF0 (local download) or 0xFB (remote download).
 *
 * <p>Services: 81 StartCommunication (C1 EA 8F); 10 StartDiagnosticSession (50 xx); 87 LinkControl
 * (01 01 bb verify: C7 01 for baud codes 1-5; 02 03 transition: no reply); 35 RequestUpload
 * (75 FF 00); 36 TransferData; 83 acknowledge of a sub-message; 37 TransferExit (77);
 * 82 StopCommunication (C2); 3E TesterPresent (7E); 31 the remote download's routine (ATR of the
 * company card, its authentication relayed through the app, the download request); anything else
 * 7F sid 11. Nothing is answered before StartCommunication, nor a frame with a wrong checksum.
 *
 * <p>TransferData requests come as 36 TREP [param] (a date for 02, a slot for 06) or, from the
 * remote flavour, as 36 cLo cHi TREP [param]. The data goes as 76 TREP data when it fits one frame,
 * else in parts of 251 bytes with LEN FF: 76 TREP cHi cLo (part counter from 1) for the first
 * form, the next part asked with 83 76 cHi cLo; 76 cLo cHi TREP (the counter of the request) for
 * the second, the next part asked with 36 cLo cHi TREP. The last part has LEN below FF (no data
 * when the data fills whole parts). TREP 01-06 are served; others (the second generation's 21-25)
 * get 7F 36 12, a day without data 7F 36 31 (see {@link #emptyDayCode(int)}), no card 7F 36 22.
 * The remote flavour needs the company card authenticated before 35 and 36 (7F 35/36 33).
 *
 * <p>Authentication (remote): 31 ATR gets 71 01 01 80 00; 31 with no data starts the check of
 * {@link #authenticator(CardAuthenticator)}: each reply 71 01 01 80 04 APDU carries a command for
 * the card, whose answer comes back as 31 answer; the check ends with status 06 (accepted) or
 * 05 (refused). Other 31 requests (the download request 31 01 00 ...) get status 00.
 *
 * <p>Fault options ({@link #respondPending}, {@link #refuse}, {@link #ignore}, {@link #corrupt}) apply to the next
 * requests of a service and TREP (the TREP of a 36 request, or of the transfer an 83 acknowledges;
 * {@link #ANY} matches all), in the order they were set. Describe the unit fully before creating it:
 * the card in the slot is read at creation.
 */
public class VehicleUnit {

	public static final int UNIT = 0xEE, LOCAL = 0xF0, REMOTE = 0xFB;
	/** Matches every service or TREP in the fault options. */
	public static final int ANY = -1;

	private static final int PENDING = 0, REFUSE = 1, IGNORE = 2, CORRUPT = 3;

	private final Gen1Blocks blocks;
	private CardAuthenticator authenticator = new KeyedAuthenticator();
	private int emptyDayCode = 0x31;
	/** {kind, sid, trep, times left, code}. */
	private final List<int[]> rules = new ArrayList<int[]>();
	private final List<String> received = new ArrayList<String>();

	private boolean started, uploading, authenticated, relaying;
	private byte[] atr;
	private int trep;
	private byte[] transfer;
	/** Whether the transfer in progress was asked in the remote form (36 cLo cHi TREP). */
	private boolean remoteLayout;

	public VehicleUnit(UnitData data) {
		this.blocks = new Gen1Blocks(data);
	}

	/** The check of the remote flavour's company card; a {@link KeyedAuthenticator} unless set. */
	public synchronized VehicleUnit authenticator(CardAuthenticator a) {
		this.authenticator = a;
		return this;
	}

	/** The negative code for an activity day without data: 0x31 (default) or 0xFA. */
	public synchronized VehicleUnit emptyDayCode(int code) {
		this.emptyDayCode = code;
		return this;
	}

	/** The next {@code times} requests of the service (and TREP) get 7F sid 78 before their answer. */
	public synchronized VehicleUnit respondPending(int sid, int trep, int times) {
		rules.add(new int[] { PENDING, sid, trep, times, 0x78 });
		return this;
	}

	/**
	 * The next {@code times} requests of the service (and TREP) get 7F sid code instead of their
	 * answer; code 0x21 (busy) makes the app resend the request.
	 */
	public synchronized VehicleUnit refuse(int sid, int trep, int code, int times) {
		rules.add(new int[] { REFUSE, sid, trep, times, code });
		return this;
	}

	/** The next {@code times} requests of the service (and TREP) get no answer at all. */
	public synchronized VehicleUnit ignore(int sid, int trep, int times) {
		rules.add(new int[] { IGNORE, sid, trep, times, 0 });
		return this;
	}

	/** The next {@code times} requests of the service (and TREP) get their answer with a wrong checksum. */
	public synchronized VehicleUnit corrupt(int sid, int trep, int times) {
		rules.add(new int[] { CORRUPT, sid, trep, times, 0 });
		return this;
	}

	/** The requests received so far, in hex. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/** Ends the session (the cable reset the line): nothing is answered until StartCommunication. */
	public synchronized void reset() {
		started = uploading = authenticated = relaying = false;
		transfer = null;
	}

	/** The StartCommunication request of a tester (LOCAL or REMOTE), as the cable sends it. */
	public static byte[] startCommunication(int tester) {
		return withChecksum(new byte[] { (byte) 0x81, (byte) UNIT, (byte) tester, (byte) 0x81, 0 });
	}

	/** The unit's frames for one request frame. */
	public synchronized List<byte[]> answer(byte[] f) {
		List<byte[]> out = new ArrayList<byte[]>();
		int n = f.length, at = 3, len = n > 0 ? f[0] & 0x3F : 0;
		if (len == 0 && n > 3) {
			len = f[3] & 0xFF;
			at = 4;
		}
		if (n < 5 || (f[1] & 0xFF) != UNIT || at + len + 1 != n || withChecksum(f)[n - 1] != f[n - 1]) {
			return out;
		}
		received.add(hex(f));
		int src = f[2] & 0xFF, sid = f[at] & 0xFF;
		byte[] data = Arrays.copyOfRange(f, at + 1, n - 1);
		int t = sid == 0x83 ? trep : sid != 0x36 || data.length == 0 ? ANY : data[terminal(data) ? 2 : 0] & 0xFF;
		boolean corrupt = false;
		for (int[] r : rules) {
			if (r[3] > 0 && (r[1] == ANY || r[1] == sid) && (r[2] == ANY || r[2] == t)) {
				r[3]--;
				if (r[0] == IGNORE) {
					return out;
				}
				if (r[0] == CORRUPT) {
					corrupt = true;
					continue;
				}
				out.add(frame(src, b(0x7F, sid, r[4])));
				if (r[0] == REFUSE) {
					return out;
				}
			}
		}
		byte[] body = serve(src, sid, data);
		if (body != null) {
			byte[] reply = frame(src, body);
			reply[reply.length - 1] += corrupt ? 1 : 0;
			out.add(reply);
		}
		return out;
	}

	private byte[] serve(int src, int sid, byte[] data) {
		if (sid == 0x81) {
			reset();
			started = true;
			return b(0xC1, 0xEA, 0x8F);
		}
		if (!started) {
			return null;
		}
		boolean locked = src == REMOTE && !authenticated;
		switch (sid) {
		case 0x10:
			return data.length == 1 ? b(0x50, data[0]) : b(0x7F, sid, 0x12);
		case 0x3E:
			return b(0x7E);
		case 0x87:
			if (data.length == 3 && data[0] == 1 && data[1] == 1 && data[2] >= 1 && data[2] <= 5) {
				return b(0xC7, 0x01);
			}
			return data.length == 2 && data[0] == 2 && data[1] == 3 ? null : b(0x7F, sid, 0x12);
		case 0x35:
			uploading = !locked;
			return locked ? b(0x7F, sid, 0x33) : b(0x75, 0xFF, 0x00);
		case 0x36:
			return locked ? b(0x7F, sid, 0x33) : transferData(data);
		case 0x83:
			if (transfer == null || remoteLayout || data.length != 3 || data[0] != 0x76) {
				return b(0x7F, sid, 0x22);
			}
			return part(sid, ((data[1] & 0xFF) << 8) | (data[2] & 0xFF), null);
		case 0x37:
			uploading = false;
			transfer = null;
			return b(0x77);
		case 0x82:
			reset();
			return b(0xC2);
		case 0x31:
			return routine(data);
		default:
			return b(0x7F, sid, 0x11);
		}
	}

	/** 36 TREP [param] has 1, 2 or 5 data bytes; 36 cLo cHi TREP [param] has 3, 4 or 7. */
	private static boolean terminal(byte[] data) {
		return data.length == 3 || data.length == 4 || data.length == 7;
	}

	private byte[] transferData(byte[] data) {
		if (data.length == 0) {
			return b(0x7F, 0x36, 0x12);
		}
		boolean remoteForm = terminal(data);
		int p = remoteForm ? 3 : 1, t = data[p - 1] & 0xFF;
		int counter = remoteForm ? (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) : 1;
		if (!uploading) {
			return b(0x7F, 0x36, 0x22);
		}
		if (remoteForm && counter > 1 && transfer != null && t == trep && remoteLayout) {
			return part(0x36, counter, data);
		}
		if (t < 1 || t > 6 || (t == 2 && data.length < p + 4)) {
			return b(0x7F, 0x36, 0x12);
		}
		long date = t == 2 ? ((data[p] & 0xFFL) << 24) | ((data[p + 1] & 0xFF) << 16) | ((data[p + 2] & 0xFF) << 8)
				| (data[p + 3] & 0xFF) : 0;
		byte[] block = t == 6 && data.length > p && data[p] == 2 ? null : blocks.block(t, date);
		if (block == null) {
			return b(0x7F, 0x36, t == 2 ? emptyDayCode : 0x22);
		}
		trep = t;
		transfer = block;
		remoteLayout = remoteForm;
		return part(0x36, remoteForm ? counter : 1, data);
	}

	/** Part n of the transfer (1 = the first); request: the remote form's request, for its counter. */
	private byte[] part(int sid, int n, byte[] request) {
		int total = transfer.length, off = (Math.max(n, 1) - 1) * 251;
		if (n <= 1 && total <= 252) {
			return concat(b(0x76, trep), transfer, 0, total);
		}
		if (off > total) {
			return b(0x7F, sid, 0x31);
		}
		byte[] head = remoteLayout ? b(0x76, request[0], request[1], trep) : b(0x76, trep, n >> 8, n);
		return concat(head, transfer, off, Math.min(251, total - off));
	}

	private byte[] routine(byte[] data) {
		if (relaying) {
			byte[] command = authenticator.next(data);
			if (command != null) {
				return concat(b(0x71, 0x01, 0x01, 0x80, 0x04), command, 0, command.length);
			}
			relaying = false;
			authenticated = authenticator.accepted();
			return b(0x71, 0x01, 0x01, 0x80, authenticated ? 0x06 : 0x05);
		}
		if (data.length == 0) {
			byte[] command = atr == null ? null : authenticator.begin(atr);
			relaying = command != null;
			if (command != null) {
				return concat(b(0x71, 0x01, 0x01, 0x80, 0x04), command, 0, command.length);
			}
			authenticated = atr != null && authenticator.accepted();
			return b(0x71, 0x01, 0x01, 0x80, authenticated ? 0x06 : 0x05);
		}
		if (data[0] == 0x3B || data[0] == 0x3F) {
			atr = data;
			authenticated = false;
		}
		return b(0x71, 0x01, 0x01, 0x80, 0x00);
	}

	/** 80 tester EE LEN body CS. */
	private static byte[] frame(int tester, byte[] body) {
		byte[] f = new byte[body.length + 5];
		f[0] = (byte) 0x80;
		f[1] = (byte) tester;
		f[2] = (byte) UNIT;
		f[3] = (byte) body.length;
		System.arraycopy(body, 0, f, 4, body.length);
		return withChecksum(f);
	}

	/** The frame with its last byte set to the sum of the others. */
	static byte[] withChecksum(byte[] f) {
		byte[] c = f.clone();
		int sum = 0;
		for (int i = 0; i < c.length - 1; i++) {
			sum += c[i] & 0xFF;
		}
		c[c.length - 1] = (byte) sum;
		return c;
	}

	private static byte[] b(int... values) {
		byte[] r = new byte[values.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) values[i];
		}
		return r;
	}

	private static byte[] concat(byte[] head, byte[] src, int off, int len) {
		byte[] r = Arrays.copyOf(head, head.length + len);
		System.arraycopy(src, off, r, head.length, len);
		return r;
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte x : bytes) {
			s.append(String.format("%02X", x & 0xFF));
		}
		return s.toString();
	}
}
