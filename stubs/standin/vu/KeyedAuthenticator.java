// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The unit's default company-card check, a mutual authentication with a shared secret (the
 * scheme of the stand-in card, standin.card.TachoCard): select the tachograph application, read
 * the card type (EF 0501, a company card unless any card is allowed) and number (EF 0520), then
 * INTERNAL AUTHENTICATE with a random challenge, whose answer must be HMAC-SHA256(key, challenge),
 * GET CHALLENGE and EXTERNAL AUTHENTICATE with HMAC-SHA256(key, card's challenge), which the card
 * must accept with 9000. The key is the given one or else the first 16 bytes of SHA-256 of the
 * card number.
 */
public class KeyedAuthenticator implements CardAuthenticator {

	private final byte[] key;
	private final boolean anyCard;
	private final SecureRandom random = new SecureRandom();
	private byte[] cardKey, challenge;
	private int step;
	private boolean accepted;

	/** A check of company cards with keys derived from their numbers. */
	public KeyedAuthenticator() {
		this(null, false);
	}

	/** key: the shared secret, or null to derive it from the card number; anyCard: skip the type check. */
	public KeyedAuthenticator(byte[] key, boolean anyCard) {
		this.key = key == null ? null : key.clone();
		this.anyCard = anyCard;
	}

	@Override
	public byte[] begin(byte[] atr) {
		step = 0;
		accepted = false;
		return hex("00A4040C06FF544143484F");
	}

	@Override
	public byte[] next(byte[] r) {
		int n = r == null ? 0 : r.length;
		if (n < 2 || r[n - 2] != (byte) 0x90 || r[n - 1] != 0) {
			return null;
		}
		switch (step++) {
		case 0:
			return hex("00A4020C020501");
		case 1:
			return hex("00B0000001");
		case 2:
			return n == 3 && (anyCard || r[0] == 4) ? hex("00A4020C020520") : null;
		case 3:
			return hex("00B0000011");
		case 4:
			if (n != 19) {
				return null;
			}
			cardKey = key != null ? key : Arrays.copyOf(sha256(Arrays.copyOfRange(r, 1, 17)), 16);
			challenge = new byte[8];
			random.nextBytes(challenge);
			return command(0x88, challenge);
		case 5:
			return Arrays.equals(Arrays.copyOf(r, n - 2), hmac(cardKey, challenge)) ? hex("0084000008") : null;
		case 6:
			return n == 10 ? command(0x82, hmac(cardKey, Arrays.copyOf(r, 8))) : null;
		default:
			accepted = true;
			return null;
		}
	}

	@Override
	public boolean accepted() {
		return accepted;
	}

	private static byte[] command(int ins, byte[] data) {
		byte[] a = Arrays.copyOf(new byte[] { 0x00, (byte) ins, 0x00, 0x00, (byte) data.length }, 5 + data.length);
		System.arraycopy(data, 0, a, 5, data.length);
		return a;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
