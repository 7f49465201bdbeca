/*
 * Checks the XMPP stanza builders, the pull parser and Base64 directly, with no emulator or
 * server: built stanzas are fed back through XmlPullParser and read as events.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class StanzaTest {

	/**
	 * Parses from an in-memory stream, which ends, unlike a socket.
	 */
	private static XmlPullParser parser(String xml) {
		return new XmlPullParser(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void streamHeaderIsAnOpenStreamTag() {
		assertEquals("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
				+ " to=\"gmail.com\" version=\"1.0\">", ChatBubble.buildStreamHeader());
	}

	@Test
	public void authRequestCarriesThePlainPayload() throws IOException {
		XmlPullParser p = parser(ChatBubble.buildAuthRequest("alice", "pw"));
		// The parser's event codes as these tests assert them: 2 a start tag, 3 an end tag, 4
		// text, 1 the end of the stream.
		assertEquals(2, p.next());
		assertEquals("auth", p.getTagName());
		assertEquals("PLAIN", p.getAttribute("mechanism"));
		assertEquals("urn:ietf:params:xml:ns:xmpp-sasl", p.getAttribute("xmlns"));
		assertEquals(4, p.next());
		assertEquals("AGFsaWNlAHB3", p.getText());
	}

	@Test
	public void messageBodyReadsBackUnchanged() throws IOException {
		// The builder must escape '&' and '<' in the body, and the parser must unescape them, for
		// the text to read back unchanged.
		XmlPullParser p = parser(ChatBubble.buildMessage("alice@gmail.com/r", "bob@gmail.com", "fish & chips <3"));
		assertEquals(2, p.next());
		assertEquals("message", p.getTagName());
		assertEquals("chat", p.getAttribute("type"));
		assertEquals(2, p.next());
		assertEquals("body", p.getTagName());
		assertEquals(4, p.next());
		assertEquals("fish & chips <3", p.getText());
	}

	/**
	 * The timeout fails the test, rather than letting it hang, if the parser waits past the end of
	 * its input.
	 */
	@Test(timeout = 5000)
	public void parserReportsTheEndOfAFiniteStream() throws IOException {
		XmlPullParser p = parser("<a x='1'/><b>\u00e9</b>");
		assertEquals(2, p.next());
		// The self-closing tag gives a start event and then an end event.
		assertEquals(3, p.next());
		assertEquals(2, p.next());
		assertEquals(4, p.next());
		assertEquals("\u00e9", p.getText());
		assertEquals(3, p.next());
		assertEquals(1, p.next());

		// the stream may also end inside raw avatar data, a text, a name or a declaration
		assertEquals("QUJD", new String(parser("QU\r\nJD").readRawBytes()));
		// Each input is cut off mid-token; the loop must still reach event 1.
		for (String cut : new String[] { "<a>te", "<a>&am", "<ab", "<a x='1", "<?xml " }) {
			p = parser(cut);
			while (p.next() != 1) {
				// read to the end
			}
		}
	}

	@Test
	public void base64BothWays() {
		byte[] data = { 0, 'a', (byte) 0xFF, 'b', 'c' };
		// Lengths 1 to 5 cover inputs that end with one, two or no leftover bytes, so both padding
		// forms are checked; the 0 and 0xFF bytes test sign masking.
		for (int len = 1; len <= data.length; len++) {
			String encoded = new String(Base64.encode(data, 0, len));
			assertEquals(0, encoded.length() % 4);
			byte[] expected = new byte[len];
			System.arraycopy(data, 0, expected, 0, len);
			assertArrayEquals(expected, Base64.decode(encoded, 0, encoded.length()));
		}
		// Offset 1 and length 3 encode only the middle 'abc'.
		assertEquals("YWJj", new String(Base64.encode("xabcx".getBytes(), 1, 3)));
		// line breaks inside a vCard BINVAL are skipped
		assertArrayEquals("abcd".getBytes(), Base64.decode("YWJj\r\nZA==", 0, 10));
	}
}
