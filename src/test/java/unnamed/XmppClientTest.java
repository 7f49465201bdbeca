/*
 * Checks that XmppClient reports roster contacts to its listener after a correct login, and
 * reports authFailure, with no contacts, on a wrong password or an unreachable server.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs against the server that stubs/start-server.sh starts.
 */
public class XmppClientTest {

	@Test
	public void rightPasswordBringsTheNamedContacts() throws Exception {
		RecordingListener carol = new RecordingListener();
		// The client object is not kept, so results are seen only through the calls the listener
		// records.
		new XmppClient(carol, "carol", "carolpw");
		assertTrue(carol.waitFor("contact alice@gmail.com Alice"));
		assertTrue(carol.waitFor("contact bob@gmail.com Bob"));
		assertFalse(carol.calls.contains("authFailure"));
	}

	@Test
	public void wrongPasswordOrNoServerCallsOnAuthFailure() throws Exception {
		RecordingListener carol = new RecordingListener();
		new XmppClient(carol, "carol", "wrong");
		assertTrue(carol.waitFor("authFailure"));
		assertFalse(carol.calls.toString().contains("contact"));

		String server = System.getProperty("xmpp.server");
		// The test expects no server at port 1, so login ends in authFailure; finally restores the
		// earlier address for later tests.
		System.setProperty("xmpp.server", "localhost:1");
		try {
			RecordingListener nobody = new RecordingListener();
			new XmppClient(nobody, "carol", "carolpw");
			assertTrue(nobody.waitFor("authFailure"));
		} finally {
			System.setProperty("xmpp.server", server);
		}
	}
}
