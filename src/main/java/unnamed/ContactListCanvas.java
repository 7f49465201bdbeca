/*
 * Shows the spinner image until addContact delivers the first contact, then paints a scrolling
 * list of contact rows above the soft-key bar. Main's listener feeds it contacts, statuses and
 * avatars and asks for repaints. The selection is an index into the list that getOrderedContacts
 * rebuilds on every paint and on every fire press, so paint and fire agree on which contact a row
 * holds. Fire switches the display to that contact's ChatCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas: the loading spinner after login, then, from the first contact on, the
 * contact list. Contacts with a status come first, each part ordered by name.
 */
public final class ContactListCanvas extends Canvas implements CommandListener {

	/**
	 * Indexed by Contact status, so a status must stay within 0 to 3; status 0 shows an empty
	 * second line.
	 */
	private static final String[] STATUS_TEXT = { "", "Available", "Away", "Busy" };

	public Main midlet;
	public Image userAvatar;

	/**
	 * Package-visible so Main can start it at login and stop it on an authentication failure.
	 */
	SpinnerAnimation spinner;

	private int width;
	private int height;
	private Font font;
	private CommandBar commandBar;
	private Command exitCommand;
	private Vector contacts;
	/**
	 * An index into the ordered list, not into contacts; it starts at 0.
	 */
	private int selection;

	public ContactListCanvas(Main midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);

		width = getWidth();
		height = getHeight();

		userAvatar = Image.createImage(32, 32);
		spinner = new SpinnerAnimation(this, width, height);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		commandBar = new CommandBar(width, 20, "", "Exit");
		contacts = new Vector();

		exitCommand = new Command("Exit", Command.EXIT, 0);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	public final void addContact(Contact contact) {
		// The first contact ends the loading state: paint draws the spinner only while contacts is
		// empty.
		spinner.stop();
		contacts.addElement(contact);
		repaint();
	}

	public final Contact getContact(String jid) {
		for (int i = 0; i < contacts.size(); i++) {
			Contact c = (Contact) contacts.elementAt(i);
			if (c.getJid().equals(jid)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The contacts in the order they are shown.
	 */
	public final Vector getOrderedContacts() {
		// Any status above 0 counts as online; 0 covers both no presence yet and an unavailable
		// one.
		Vector online = new Vector();
		Vector offline = new Vector();
		for (int i = 0; i < contacts.size(); i++) {
			Contact c = (Contact) contacts.elementAt(i);
			if (c.getStatus() > 0) {
				online.addElement(c);
			} else {
				offline.addElement(c);
			}
		}
		XmlPullParser.sortContacts(online);
		XmlPullParser.sortContacts(offline);
		return XmlPullParser.concatVectors(online, offline);
	}

	public final void keyPressed(int keyCode) {
		// In full screen the right soft key (-7) arrives as a key code, not as the Exit command
		if (keyCode == -7) {
			commandAction(exitCommand, this);
			return;
		}
		if (getGameAction(keyCode) == UP || keyCode == '2') {
			if (selection > 0) {
				selection--;
			}
		} else if (getGameAction(keyCode) == DOWN || keyCode == '8') {
			// Down stops on the last row; with no contacts the bound is -1, so selection stays 0.
			if (selection < contacts.size() - 1) {
				selection++;
			}
		} else if (getGameAction(keyCode) == FIRE || keyCode == '5') {
			// Guards the empty list, where selection 0 has no contact.
			if (selection < contacts.size()) {
				Contact c = (Contact) getOrderedContacts().elementAt(selection);
				midlet.getDisplay().setCurrent(c.getChat());
			}
		}
		repaint();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			midlet.listener.exitApp();
		}
	}

	public final void paint(Graphics g) {
		if (contacts.size() == 0) {
			g.drawImage(spinner.getImage(), 0, 0, 0);
			return;
		}

		g.setColor(ColorScheme.backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(ColorScheme.borderColor);
		g.drawRect(0, 0, width - 1, height - 1);
		g.setFont(font);

		// A row fits a 32-px avatar or two text lines, plus 4 px; with a 12-px font that is
		// max(32, 24) + 4 = 36.
		int rowHeight = Math.max(32, 2 * font.getHeight()) + 4;
		int rows = (height - commandBar.getImage().getHeight()) / rowHeight;
		// Scrolls only as far as needed to keep the selection on the last visible row: with a
		// 220-px height, a 20-px bar and 36-px rows, rows is 5, so selection 6 gives first 2 and
		// shows rows 2 to 6.
		int first = Math.max(0, selection - rows + 1);
		Vector ordered = getOrderedContacts();
		for (int i = first; i < ordered.size() && i < first + rows; i++) {
			Contact c = (Contact) ordered.elementAt(i);
			int y = (i - first) * rowHeight;
			if (i == selection) {
				g.setColor(ColorScheme.highlightColor);
				g.fillRect(1, y + 1, width - 2, rowHeight - 2);
			}
			g.drawImage(c.getAvatar(), 4, y + 2, 0);
			g.setColor(ColorScheme.whiteColor);
			// Text starts at x 40, 4 px right of a 32-px avatar drawn at x 4.
			g.drawString(c.getName(), 40, y + 2, 0);
			g.drawString(STATUS_TEXT[c.getStatus()], 40, y + 2 + font.getHeight(), 0);
			g.setColor(ColorScheme.dividerColor);
			g.drawLine(4, y + rowHeight - 1, width - 5, y + rowHeight - 1);
		}
		g.drawImage(commandBar.getImage(), 0, height - commandBar.getImage().getHeight(), 0);
	}
}
