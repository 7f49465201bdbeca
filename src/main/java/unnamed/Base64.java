package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 4648) for the SASL PLAIN payload and vCard photos; CLDC has none.
 */
public final class Base64 {

	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Encodes len bytes of data from off, padded with '=' to a multiple of four characters.
	 */
	public static byte[] encode(byte[] data, int off, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = off; i < off + len; i += 3) {
			// Bytes are signed, so each is masked before shifting; three bytes fill a 24-bit group
			// that becomes four 6-bit indices.
			int n = (data[i] & 0xFF) << 16;
			if (i + 1 < off + len) {
				n |= (data[i + 1] & 0xFF) << 8;
			}
			if (i + 2 < off + len) {
				n |= data[i + 2] & 0xFF;
			}
			sb.append(ALPHABET.charAt((n >> 18) & 63));
			sb.append(ALPHABET.charAt((n >> 12) & 63));
			// A short last group pads: one byte gives two characters and "==", two bytes give
			// three and "=".
			sb.append(i + 1 < off + len ? ALPHABET.charAt((n >> 6) & 63) : '=');
			sb.append(i + 2 < off + len ? ALPHABET.charAt(n & 63) : '=');
		}
		return sb.toString().getBytes();
	}

	/**
	 * Decodes len characters of s from off. Characters outside the alphabet, such as line breaks,
	 * are skipped, and decoding stops at the first '='.
	 */
	public static byte[] decode(String s, int off, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0;
		int bits = 0;
		for (int i = off; i < off + len; i++) {
			char c = s.charAt(i);
			if (c == '=') {
				break;
			}
			int v = ALPHABET.indexOf(c);
			if (v < 0) {
				continue;
			}
			n = (n << 6) | v;
			bits += 6;
			// Each full byte of pending bits is written; bits that later shift out of the int are
			// never read again.
			if (bits >= 8) {
				bits -= 8;
				out.write((n >> bits) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
