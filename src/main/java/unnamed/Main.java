/*
 * Holds the login canvas, the contact list and, after login, the XMPP client, and routes listener
 * calls between them. Login shows the contact list with its spinner and then builds the client
 * with the Listener. The client's roster, presence, avatar and message reports therefore land in
 * the contact list and in each contact's chat. An authentication failure sends the display back to
 * the login screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the login screen, starts the XMPP client on login and hands what the client
 * reports to the contact list and the chats. A class cannot implement its own member interface,
 * so an inner class, Listener, takes the calls.
 */
public class Main extends MIDlet {

	/**
	 * What the login screen and the XMPP client report. Status is 0 offline, 1 available, 2 away,
	 * 3 busy.
	 */
	public interface ClientListener {
		void login(String username, String password);
		void submitUsername();
		void submitPassword();
		void refreshScreen();
		void exitApp();
		void addContact(String jid, String name);
		void setContactStatus(String jid, int status);
		void setOwnAvatar(Image avatar);
		void setContactAvatar(String jid, Image avatar);
		void onMessage(String jid, String text);
		void onAuthFailure();
	}

	/**
	 * Built with the instance, before startApp, so the screens created there can be handed it.
	 */
	final ClientListener listener = new Listener();
	private LoginCanvas loginCanvas;
	private ContactListCanvas contactListCanvas;
	private XmppClient client;
	private Display display;

	protected void startApp() {
		// startApp can run again after a pause; the null check builds the screens and looks up the
		// display only once.
		if (loginCanvas == null) {
			display = Display.getDisplay(this);
			loginCanvas = new LoginCanvas(listener);
			contactListCanvas = new ContactListCanvas(this);
		}
		getDisplay().setCurrent(loginCanvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public final Display getDisplay() {
		return display;
	}

	public final void sendMessage(String jid, String text) {
		// Only valid after login has created the client.
		client.sendMessage(jid, text);
	}

	private final class Listener implements ClientListener {

		public final void login(String username, String password) {
			// Started before the client is built, so it is already running when the contact list
			// is shown.
			contactListCanvas.spinner.start();
			getDisplay().setCurrent(contactListCanvas);
			client = new XmppClient(this, username, password);
		}

		public final void submitUsername() {
			getDisplay().setCurrent(loginCanvas.usernameBox);
		}

		public final void submitPassword() {
			getDisplay().setCurrent(loginCanvas.passwordBox);
		}

		public final void refreshScreen() {
			getDisplay().setCurrent(loginCanvas);
		}

		public final void exitApp() {
			// client is null when exit comes from the login screen before any login.
			if (client != null) {
				client.sendUnavailablePresence();
			}
			notifyDestroyed();
		}

		public final void addContact(String jid, String name) {
			contactListCanvas.addContact(new Contact(contactListCanvas, jid, name));
		}

		public final void setContactStatus(String jid, int status) {
			Contact c = contactListCanvas.getContact(jid);
			if (c != null) {
				c.setStatus(status);
				contactListCanvas.repaint();
			}
		}

		public final void setOwnAvatar(Image avatar) {
			// Only stores the image; nothing is repainted here.
			contactListCanvas.userAvatar = avatar;
		}

		public final void setContactAvatar(String jid, Image avatar) {
			Contact c = contactListCanvas.getContact(jid);
			if (c != null) {
				c.setAvatar(avatar);
				contactListCanvas.repaint();
			}
		}

		public final void onMessage(String jid, String text) {
			Contact c = contactListCanvas.getContact(jid);
			// Messages from a jid not in the roster are dropped.
			if (c != null) {
				c.getChat().addMessage(text);
			}
		}

		public final void onAuthFailure() {
			contactListCanvas.spinner.stop();
			loginCanvas.showLoginFailed(true);
			getDisplay().setCurrent(loginCanvas);
		}
	}
}
