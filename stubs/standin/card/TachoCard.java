// Stand-in for a tachograph smart card (used by tests and the stand-in server), not part of the app.
package standin.card;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A tachograph card (driver card, or the company card of the remote download relay) that answers
 * command APDUs: {@code byte[] process(byte[] apdu)} returns the response data followed by SW1 SW2.
 * The files come from a {@link CardDescription}: MF 0002 and 0005, the first-generation
 * application (AID FF 54 41 43 48 4F) and, when described, the second-generation one (AID FF 53
 * 4D 52 44 54; a first-generation card answers 6A82 to its SELECT).
 *
 * <p>Commands: SELECT 00 A4 02 0C 02 fid (an EF of the current application or MF), 00 A4 04 0C 06
 * aid, 00 A4 00 0C 02 3F 00 (MF); READ BINARY 00 B0 offHi offLo Le: 6B00 when offset &gt;= size,
 * 6Cxx (xx = bytes left) for a longer Le when xx &lt; 0x80, else 6700; UPDATE BINARY 00 D6 off
 * Lc data (EF 050E only, 6982 otherwise); PERFORM HASH 80 2A 90 00 (SHA-1 in the first generation,
 * SHA-256 in the second, of the selected EF); COMPUTE DIGITAL SIGNATURE 00 2A 9E 9A Le (128 bytes
 * in the first generation, the described length in the second; another Le gets 6700; derived from
 * the hash and the card's key). Unknown files 6A82, unknown instructions 6D00.
 *
 * <p>Mutual authentication with a vehicle unit (what the unit relays through the app), with a
 * shared secret: the card's key, {@link #getAuthKey()}, which is the description's authKey or else
 * {@link #defaultKey(String)} of the 16-character card number (EF 0520 bytes 1-16).
 * <ul>
 * <li>MANAGE SECURITY ENVIRONMENT 00 22 .. and PSO VERIFY CERTIFICATE 00 2A 00 AE (or 00 BE) Lc
 * cert: 9000, nothing checked (the certificates C100/C108 are filler bytes of the right size).
 * <li>INTERNAL AUTHENTICATE 00 88 00 00 Lc data [Le]: answers
 * {@code expectedResponse(key, data)} (32 bytes) over the whole data field; the unit checks it.
 * <li>GET CHALLENGE 00 84 00 00 08: 8 random bytes.
 * <li>EXTERNAL AUTHENTICATE 00 82 00 00 Lc response: 9000 when the response equals
 * {@code expectedResponse(key, challenge)} for the last challenge, 6300 otherwise, 6985 without a
 * challenge; the challenge is used once. {@link #isAuthenticated()} then tells the outcome.
 * </ul>
 * {@code expectedResponse(key, data)} is HMAC-SHA256(key, data).
 */
public class TachoCard {

	public static final byte[] AID_GEN1 = { (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F };
	public static final byte[] AID_GEN2 = { (byte) 0xFF, 0x53, 0x4D, 0x52, 0x44, 0x54 };

	private final Map<Integer, byte[]> master;
	private final Map<Integer, byte[]> gen1;
	private final Map<Integer, byte[]> gen2;
	private final byte[] key;
	private final byte[] atr;
	private final int signatureLength;
	private final SecureRandom random = new SecureRandom();

	private Map<Integer, byte[]> current;
	private byte[] selected;
	private byte[] hash;
	private byte[] challenge;
	private boolean authenticated;

	public TachoCard(CardDescription d) {
		master = CardFiles.master(d);
		gen1 = CardFiles.application(d, 1);
		gen2 = d.secondGeneration ? CardFiles.application(d, 2) : null;
		key = d.authKey != null ? d.authKey : defaultKey(d.cardNumber);
		signatureLength = d.signatureLength;
		// T=0 and T=1, historical bytes "STANDIN" and the generation, TCK
		atr = new byte[] { 0x3B, (byte) 0x88, (byte) 0x80, 0x01, 'S', 'T', 'A', 'N', 'D', 'I', 'N',
				(byte) (d.secondGeneration ? '2' : '1'), 0 };
		for (int i = 1; i < atr.length - 1; i++) {
			atr[atr.length - 1] ^= atr[i];
		}
		reset();
	}

	/** Key of a card without its own: the first 16 bytes of SHA-256 of the card number. */
	public static byte[] defaultKey(String cardNumber) {
		return Arrays.copyOf(CardFiles.digest("SHA-256", cardNumber.getBytes(Charset.forName("ISO-8859-1"))), 16);
	}

	/** The card's answer to INTERNAL AUTHENTICATE, and what EXTERNAL AUTHENTICATE expects. */
	public static byte[] expectedResponse(byte[] key, byte[] challenge) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(challenge);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getAuthKey() {
		return key.clone();
	}

	public byte[] getAtr() {
		return atr.clone();
	}

	public synchronized boolean isAuthenticated() {
		return authenticated;
	}

	/** Power-on: back to the MF, no hash, challenge or authentication; returns the ATR. */
	public synchronized byte[] reset() {
		current = master;
		selected = null;
		hash = null;
		challenge = null;
		authenticated = false;
		return getAtr();
	}

	/** A copy of a file: generation 0 for the MF, 1 or 2 for an application; null if absent. */
	public synchronized byte[] file(int generation, int fid) {
		Map<Integer, byte[]> m = generation == 0 ? master : generation == 1 ? gen1 : gen2;
		byte[] f = m == null ? null : m.get(fid);
		return f == null ? null : f.clone();
	}

	public synchronized byte[] process(byte[] apdu) {
		if (apdu == null || apdu.length < 4) {
			return status(0x6700);
		}
		int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		byte[] data = new byte[0];
		int le = -1;
		if (apdu.length == 5) {
			le = apdu[4] & 0xFF;
		} else if (apdu.length > 5) {
			int lc = apdu[4] & 0xFF;
			if (apdu.length != 5 + lc && apdu.length != 6 + lc) {
				return status(0x6700);
			}
			data = Arrays.copyOfRange(apdu, 5, 5 + lc);
			if (apdu.length == 6 + lc) {
				le = apdu[5 + lc] & 0xFF;
			}
		}
		if (le == 0) {
			le = 256;
		}
		switch (ins) {
		case 0xA4:
			return select(p1, data);
		case 0xB0:
			return read((p1 << 8) | p2, le < 0 ? 256 : le);
		case 0xD6:
			return update((p1 << 8) | p2, data);
		case 0x2A:
			return securityOperation((p1 << 8) | p2, data, le);
		case 0x22:
			return status(0x9000);
		case 0x88:
			return data.length == 0 ? status(0x6700) : reply(expectedResponse(key, data));
		case 0x84:
			if (le != 8) {
				return status(0x6700);
			}
			challenge = new byte[8];
			random.nextBytes(challenge);
			return reply(challenge);
		case 0x82:
			if (challenge == null) {
				return status(0x6985);
			}
			authenticated = Arrays.equals(data, expectedResponse(key, challenge));
			challenge = null;
			return status(authenticated ? 0x9000 : 0x6300);
		default:
			return status(0x6D00);
		}
	}

	private byte[] select(int p1, byte[] data) {
		Map<Integer, byte[]> df = null;
		if (p1 == 4) {
			df = Arrays.equals(data, AID_GEN1) ? gen1 : Arrays.equals(data, AID_GEN2) ? gen2 : null;
		} else if (p1 == 0 && data.length == 2 && data[0] == 0x3F && data[1] == 0) {
			df = master;
		} else if (p1 == 2 && data.length == 2) {
			byte[] ef = current.get(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
			if (ef == null) {
				return status(0x6A82);
			}
			selected = ef;
			return status(0x9000);
		} else {
			return status(0x6A86);
		}
		if (df == null) {
			return status(0x6A82);
		}
		current = df;
		selected = null;
		return status(0x9000);
	}

	private byte[] read(int offset, int le) {
		if (selected == null) {
			return status(0x6986);
		}
		int left = selected.length - offset;
		if (left <= 0) {
			return status(0x6B00);
		}
		if (le > left) {
			return status(left < 0x80 ? 0x6C00 | left : 0x6700);
		}
		return reply(Arrays.copyOfRange(selected, offset, offset + le));
	}

	private byte[] update(int offset, byte[] data) {
		if (selected == null) {
			return status(0x6986);
		}
		if (selected != current.get(0x050E)) {
			return status(0x6982);
		}
		if (offset >= selected.length) {
			return status(0x6B00);
		}
		if (data.length == 0 || offset + data.length > selected.length) {
			return status(0x6700);
		}
		System.arraycopy(data, 0, selected, offset, data.length);
		return status(0x9000);
	}

	private byte[] securityOperation(int p1p2, byte[] data, int le) {
		boolean second = current == gen2;
		switch (p1p2) {
		case 0x9000: // perform hash of file
			if (selected == null) {
				return status(0x6985);
			}
			hash = CardFiles.digest(second ? "SHA-256" : "SHA-1", selected);
			return status(0x9000);
		case 0x9E9A: // compute digital signature
			if (hash == null) {
				return status(0x6985);
			}
			int length = second ? signatureLength : 128;
			if (le != length) {
				return status(0x6700);
			}
			byte[] signature = new byte[length];
			for (int i = 0; i < length; i += 32) {
				byte[] block = CardFiles.digest("SHA-256", key, hash, new byte[] { (byte) i });
				System.arraycopy(block, 0, signature, i, Math.min(32, length - i));
			}
			return reply(signature);
		case 0x00AE: // verify certificate (first and second generation)
		case 0x00BE:
			return status(data.length == 0 ? 0x6700 : 0x9000);
		default:
			return status(0x6A86);
		}
	}

	private static byte[] reply(byte[] data) {
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) 0x90;
		return r;
	}

	private static byte[] status(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}
}
