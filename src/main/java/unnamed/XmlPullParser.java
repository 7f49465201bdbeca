package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Small pull parser over a blocking stream. The event codes from next() are 1 end of document, 2
 * start tag, 3 end tag and 4 text.
 */
public class XmlPullParser {

	private InputStream input;
	private boolean inTag;
	private String tagName;
	private String text;
	private Hashtable attributes;
	private int currentChar;
	private int eventType;
	
	public XmlPullParser(InputStream is) {
		text = "";
		attributes = new Hashtable();
		eventType = 0;
		this.input = is;
		inTag = false;		
	}
	
	/**
	 * Blocks in read() for each byte: on a TLS stream available() stays 0 until a read.
	 */
	private int readChar() throws IOException {
		int ret;
		ret = input.read();			
		
		// decode multi-byte UTF-8 sequences
		int n = ret;
		// A lead byte starting 110 begins a two-byte sequence, and one starting 1110 a three-byte
		// sequence. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
		if ((n|0xC0) == n) {
			int c2;
			int c3; 
			
			c2 = input.read();
			// End of stream within a sequence is reported as end of stream.
			if (c2 == -1) {
				return -1;
			}
			if (c2 < 0x80) {
				throw new IOException("Bad UTF-8 Encoding encountered");
			}
			
			if ((n|0xE0) == n) {
				c3 = input.read();
				if (c3 == -1) {
					return -1;
				}
				if (c3 < 0x80) {
					throw new IOException("Bad UTF-8 Encoding encountered");
				}
								
				ret = ((n & 0x0F) << 12);
				ret |= ((c2 & 0x3F) << 6);
				ret |= c3 & 0x3F;
			} else {
				ret = ((n & 0x1F) << 6);
				ret |= c2 & 0x3F;
			}		
		}
		
		return ret;
	}
	
	public final int next() throws IOException {
		currentChar = readChar();
		// Characters at or below 32 (space and control characters) are skipped between tokens.
		if (currentChar <= 32) {
			while (true) {
				currentChar = readChar();
				if (currentChar <= 32 && currentChar != -1) {
					continue;
				}
				break;
			}
		}
		if (currentChar == -1) {
			eventType = 1; // end of document
			return eventType;
		}
		// The '<' that ends a text event has already been consumed. That is why a '/' outside a
		// tag is taken as the start of an end tag.
		if (currentChar != '<'
				&& (currentChar != '/' || inTag == true)) {
			// After a self-closing start tag, inTag stays true. The following '>' is then reported
			// as an end tag, with tagName still holding the start tag's name.
			if (currentChar == '>' && inTag == true) {
				eventType = 3; // end tag
				inTag = false;
			} else {
				tagName = "";
				attributes.clear();
				eventType = 4; // text
				this.text = readTextUntil('<');
			}
		} else {
			inTag = true;
			tagName = "";
			text = "";
			attributes.clear();
			if (currentChar == '<') {
				currentChar = readChar();
			}

			if (currentChar == '/') {
				eventType = 3; // end tag
				currentChar = readChar();
				tagName = readNameUntil('>');
			} else if (currentChar == '?' || currentChar == '!') {
				while (true) {
					currentChar = readChar();
					if (currentChar != '>' && currentChar != -1) {
						continue;
					}
					next();
					break;
				}
			} else {
				eventType = 2; // start tag
				tagName = readNameUntil(' ');
				// Each attribute follows a single space as name=quoted value. The quote character
				// read after '=' also ends the value, so either quote style works.
				while (currentChar == ' ') {
					currentChar = readChar();
					String name = readNameUntil('=');
					int quote = readChar();
					currentChar = readChar();
					String value = readTextUntil(quote);
					currentChar = readChar();
					attributes.put(name, value);
				}
				if (currentChar != '/') {
					inTag = false;
				}
			}
		}
		return eventType;
	}

	public final String getTagName() {
		return tagName;
	}

	public final String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	public final String getText() {
		return text;
	}
	
	/**
	 * Copies raw bytes up to '<' or the end of the stream, dropping CR and LF, then skips past the
	 * next '>'. No UTF-8 decoding is done here. If an exception occurs, the bytes gathered so far
	 * are returned.
	 */
	public final byte[] readRawBytes() {
		int data;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			data = input.read();
			while (data != '<' && data != -1) {
				if (data == '\n' || data == '\r') {
					data = input.read();
					continue;
				}
				baos.write(data);
				data = input.read();
			}
			while (data != '>' && data != -1) {
				data = input.read();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return baos.toByteArray();
	}

	private String readTextUntil(int end) throws IOException {
		StringBuffer sb = new StringBuffer("");
		while (currentChar != end && currentChar != -1) {
			// Entities are recognised by their first letter only. 'a' is split into &amp; and
			// &apos; by its second letter, and unknown entities become '?'.
			if (currentChar == '&') {
				currentChar = readChar();
				switch (currentChar) {
				case 'l':
					sb.append('<');
					break;

				case 'g':
					sb.append('>');
					break;

				case 'n':
					sb.append(' ');
					break;

				case 'a':
					if (readChar() == 'm') {
						sb.append('&');
					} else {
						sb.append('\'');
					}
					break;

				case 'q':
					sb.append('"');
					break;

				default:
					sb.append('?');
					break;
				}
				// Everything up to and including the ';' is skipped.
				do {
					currentChar = readChar();
					if (currentChar == ';' || currentChar == -1) {
						break;
					}
				} while (true);
			} else if (currentChar == '\\') {
				currentChar = readChar();
				if (currentChar == '<') {
					break;
				}
				sb.append((char) currentChar);
			} else {
				sb.append((char) currentChar);
			}
			currentChar = readChar();
		}
		return sb.toString();
	}

	/**
	 * The name starts with currentChar and stops before end, '>' or '/'. The stop character is
	 * left in currentChar for the caller.
	 */
	private String readNameUntil(int end) throws IOException {
		StringBuffer sb = new StringBuffer("");
		do {
			sb.append((char) currentChar);
		} while ((currentChar = readChar()) != end && currentChar != '>'
				&& currentChar != '/' && currentChar != -1);
		return sb.toString();
	}
	
	public XmlPullParser() {
	}
	
	/**
	 * In-place bubble sort by name, with getStatus() breaking ties. Equal elements keep their
	 * order because swaps happen only when result > 0.
	 */
	public static void sortContacts(Vector v) {
		int n = v.size();
		for (int i = 1; i < n; i++) {
			for (int j = 0; j < (n - i); j++) {
				Contact c1 = (Contact)v.elementAt(j);
				Contact c2 = (Contact)v.elementAt(j + 1);
				int result = c1.getName().compareTo(c2.getName());
				if(result == 0) {
					result = c1.getStatus() - c2.getStatus();
				} 
				if (result > 0) {
					Contact temp = (Contact)v.elementAt(j);
					v.setElementAt(v.elementAt(j + 1), j);
					v.setElementAt(temp, j + 1);
				}
			}
			
		}
	}
	
	/**
	 * Returns a new Vector holding v's elements and then v2's. Neither input is changed.
	 */
	public static Vector concatVectors(Vector v, Vector v2) {
		Vector newVector = new Vector();
		int i;
		for(i = 0; i < v.size(); i++) {
			newVector.addElement(v.elementAt(i));
		}
		for(i = 0; i < v2.size(); i++) {
			newVector.addElement(v2.elementAt(i));
		}
		return newVector;
	}
}
