/*
 * Turns each listener call into one text line appended to calls, which tests poll with waitFor
 * while the client's thread keeps adding lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A Main.ClientListener for tests: keeps each call as a line such as "message alice@gmail.com hi".
 */
public class RecordingListener implements Main.ClientListener {

	/**
	 * A Vector, whose methods are synchronized, since the client thread adds while a test reads.
	 */
	final Vector<String> calls = new Vector<String>();

	/** Waits up to 10 s for a call that starts with prefix. */
	boolean waitFor(String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			// Scans a snapshot array, so the loop sees a fixed list while calls grows.
			for (String call : calls.toArray(new String[0])) {
				if (call.startsWith(prefix)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	public void login(String username, String password) { calls.add("login"); }
	public void submitUsername() { calls.add("submitUsername"); }
	public void submitPassword() { calls.add("submitPassword"); }
	public void refreshScreen() { calls.add("refreshScreen"); }
	public void exitApp() { calls.add("exitApp"); }
	/**
	 * Tests wait on 'contact ' plus a jid to know that a roster has arrived.
	 */
	public void addContact(String jid, String name) { calls.add("contact " + jid + " " + name); }
	public void setContactStatus(String jid, int status) { calls.add("status " + jid + " " + status); }
	public void setOwnAvatar(Image avatar) { calls.add("ownAvatar"); }
	public void setContactAvatar(String jid, Image avatar) { calls.add("avatar " + jid); }
	public void onMessage(String jid, String text) { calls.add("message " + jid + " " + text); }
	public void onAuthFailure() { calls.add("authFailure"); }
}
