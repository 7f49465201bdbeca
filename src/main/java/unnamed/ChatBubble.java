/*
 * Renders one chat entry into an offscreen image sized by the caller: an avatar, word-wrapped text
 * beside it and a divider below. The class also holds static builders that turn XMPP stanzas into
 * strings. Each builder assembles a kxml Document, writes it through an OutputStreamWriter into a
 * byte buffer and strips the XML prolog, either inline or through serialize. Any exception inside
 * a builder yields an empty string. The builders keep no state between calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatBubble {

	private String text;
	private Image avatar;
	private Image bubbleImage;
	/**
	 * Drawing context for bubbleImage, obtained once in the constructor and used only by render.
	 */
	private Graphics graphics;
	private Font font;
	private int width;
	/**
	 * Height as passed to the constructor; getHeight reports this value, not the divider position
	 * that render works out.
	 */
	private int height;
	
	public ChatBubble(int w, int h, String sender, String message, Image avatar) {
		this.width = w;
		this.height = h;
		
		this.text = message;
		this.avatar = avatar;

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		// A new mutable MIDP image starts filled white, so render paints no background of its own.
		this.bubbleImage = Image.createImage(w, h);
		this.graphics = bubbleImage.getGraphics();
		
		// The image is drawn only here, so it stays fixed once construction ends.
		render();
	}
	
	public final int getHeight() {
		return height;
	}

	public final Image getImage() {
		return bubbleImage;
	}
		
	private void render() {
		graphics.setFont(font);
		graphics.drawImage(avatar, 0, 0, 0);
		int currentHeight = 0;
		// Text gets the width left after the avatar and a 5-px gap; for a 200-px bubble and a
		// 32-px avatar, lines wrap at 163 px.
		TextWrapper tw = new TextWrapper(font, text, width
				- (avatar.getWidth() + 5));
		while(tw.hasMoreElements()) {
			String line = String.valueOf(tw.nextElement());
			// Each line starts 5 px right of the avatar and one font height below the previous
			// line; anchor 0 is treated as top-left.
			graphics.drawString(line, avatar.getWidth() + 5, currentHeight, 0);
			currentHeight += font.getHeight();
		}

		currentHeight += 5;
		// height needs to match avatar or text
		currentHeight = Math.max(currentHeight, avatar.getHeight() + 5);
		graphics.setColor(ColorScheme.dividerColor);
		// For example, 3 lines of 13 px give 44, which beats 37 for a 32-px avatar, so the divider
		// sits at y 44, inset 5 px on each side. A y at or past h falls outside the image and is
		// not seen.
		graphics.drawLine(5, currentHeight, width-5, currentHeight);
	}
	
	public ChatBubble() {
	}
	
	public static String buildStreamHeader() {
		String val = "";
		Document document = new Document();
		// The encoding is written only into the prolog declaration, which is cut off below; the
		// bytes themselves come from the writer's platform default.
		document.setEncoding("UTF-8");
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element e = document.createElement("", "stream:stream");
			e.setAttribute("", "xmlns", "jabber:client");
			e.setAttribute("", "xmlns:stream", "http://etherx.jabber.org/streams");
			e.setAttribute("", "to", "gmail.com");
			e.setAttribute("", "version", "1.0");
			document.addChild(Node.ELEMENT, e);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Writer wr = new OutputStreamWriter(out);
			serializer.setOutput(wr);
			document.write(serializer);
			val = out.toString();
			// After the prolog is dropped, three characters at the end of the empty element's
			// closing are removed and '>' is appended. The stream element therefore comes out as
			// an opening tag with no end tag.
			val = val.substring(val.indexOf(">")+1, val.length()-1);
			val = val.substring(0, val.length()-2);
			val = val + ">";
			wr.close();
			out.close();
		} catch (Exception ex) {
		}
		
		return val;
	}
	
	public static String buildAuthRequest(String username, String password) {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element e = document.createElement("", "auth");
			e.setAttribute("", "xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
			e.setAttribute("", "mechanism", "PLAIN");
			// Declares an extra namespace prefix and sets a flag attribute under it, next to the
			// standard SASL mechanism attribute.
			e.setAttribute("", "xmlns:wocky-zb", "http://www.google.com/talk/protocol/auth");
			e.setAttribute("", "wocky-zb:client-uses-full-bind-result", "true");
			// The SASL PLAIN payload is an empty authorization identity, NUL, username, NUL,
			// password; these bytes are passed to Base64.encode and the result becomes the element
			// text.
			String str = "";
			str += (char)0;
			str += username;
			str += (char)0;
			str += password;
			try {
				// getBytes uses the platform default charset, so non-ASCII credentials are sent as
				// that charset encodes them.
				byte[] encoded = Base64.encode(str.getBytes(), 0, str.getBytes().length);
				str = new String(encoded);
			} catch (Exception ex) {
			}
			e.addChild(Node.TEXT, str);
			document.addChild(Node.ELEMENT, e);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Writer wr = new OutputStreamWriter(out);
			serializer.setOutput(wr);
			document.write(serializer);
			val = out.toString();
			// Only the prolog is cut here; unlike the stream header, the element stays closed.
			val = val.substring(val.indexOf(">")+1, val.length());
			wr.close();
			out.close();

		} catch (Exception ex) {
		}
		
		return val;
	}
	
	public static String buildRosterRequest(String id) {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element e = document.createElement("", "iq");
			e.setAttribute("", "type", "get");
			// The server echoes this id in its reply, so the caller can match the response to the
			// request.
			e.setAttribute("", "id", id);
			
			// Empty query child in the roster namespace; with type get it asks for the contact
			// list.
			Element x = document.createElement("", "query");
			x.setAttribute("", "xmlns", "jabber:iq:roster");
			
			e.addChild(Node.ELEMENT, x);
			document.addChild(Node.ELEMENT, e);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Writer wr = new OutputStreamWriter(out);
			serializer.setOutput(wr);
			document.write(serializer);
			val = out.toString();
			val = val.substring(val.indexOf(">")+1, val.length());
			wr.close();
			out.close();

		} catch (Exception ex) {
		}
		
		return val;
	}
	
	public static String buildBindRequest(String id) {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element e = document.createElement("", "iq");
			e.setAttribute("", "type", "set");
			e.setAttribute("", "id", id);
			
			// The bind child names no resource, so the server chooses one.
			Element x = document.createElement("", "bind");
			x.setAttribute("", "xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
			
			e.addChild(Node.ELEMENT, x);
			document.addChild(Node.ELEMENT, e);
			
			val = serialize(document, serializer);
		} catch (Exception ex) {
		}
		return val;
	}
	
	public static String buildSessionRequest(String id) {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element e = document.createElement("", "iq");
			e.setAttribute("", "type", "set");
			e.setAttribute("", "id", id);
			
			// Empty session child in the session namespace, sent as a set request.
			Element x = document.createElement("", "session");
			x.setAttribute("", "xmlns", "urn:ietf:params:xml:ns:xmpp-session");
			
			e.addChild(Node.ELEMENT, x);
			document.addChild(Node.ELEMENT, e);
			
			val = serialize(document, serializer);
		} catch (Exception ex) {
		}
		return val;
	}
	
	public static String buildPresence() {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element presence = document.createElement("", "presence");
			Element priority = document.createElement("", "priority");
			// Priority 1 is set as the text of a priority child; a presence with no type attribute
			// announces the user as available.
			priority.addChild(Node.TEXT, "1");
			presence.addChild(Node.ELEMENT, priority);
			document.addChild(Node.ELEMENT, presence);			
			val = serialize(document, serializer);
		} catch (Exception ex) {
		}		
		
		return val;
	}
	
	public static String buildUnavailablePresence() {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element presence = document.createElement("", "presence");
			// The type unavailable attribute announces going offline.
			presence.setAttribute("", "type", "unavailable");
			document.addChild(Node.ELEMENT, presence);
			
			val = serialize(document, serializer);			
		} catch (Exception ex) {
		}
		return val;
	}

	public static String buildMessage(String from, String to, String message) {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element stanza = document.createElement("", "message");
			stanza.setAttribute("", "from", from);
			stanza.setAttribute("", "to", to);
			// Type chat marks a one-to-one message; the body is a TEXT node, so the serializer
			// escapes markup characters in it.
			stanza.setAttribute("", "type", "chat");
			Element body = document.createElement("", "body");
			body.addChild(Node.TEXT, message);
			stanza.addChild(Node.ELEMENT, body);
			document.addChild(Node.ELEMENT, stanza);

			val = serialize(document, serializer);			
		} catch (Exception ex) {
		}
		
		return val;
	}

	public static String buildVCardRequest(String id, String to) {
		String val = "";
		Document document = new Document();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			Element e = document.createElement("", "iq");
			e.setAttribute("", "type", "get");
			e.setAttribute("", "id", id);
			// The to attribute addresses the contact whose vCard is requested.
			e.setAttribute("", "to", to);
			
			Element x = document.createElement("", "vCard");
			x.setAttribute("", "xmlns", "vcard-temp");
			
			e.addChild(Node.ELEMENT, x);
			document.addChild(Node.ELEMENT, e);			
			val = serialize(document, serializer);
		} catch (Exception ex) {
		}
		
		return val;
	}
	
	/**
	 * Serializes document through serializer using the platform default encoding. Everything up to
	 * the first '>' (the document prolog) is dropped, and "" is returned if anything throws.
	 */
	public static String serialize(Document document, KXmlSerializer serializer) {
		String val = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Writer wr = new OutputStreamWriter(out);
			// Each builder passes a fresh serializer, and setOutput binds it to this call's
			// buffer.
			serializer.setOutput(wr);
			document.write(serializer);
			val = out.toString();
			val = val.substring(val.indexOf(">")+1, val.length());
			wr.close();
			out.close();
		} catch (Exception ex) {
			
		}
		return val;
	}
}
