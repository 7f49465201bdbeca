/*
 * Drives Main end to end: each test starts the MIDlet in the Headless host, waits for the login
 * screen, then presses keys and chooses commands as a user would. It reads private fields by
 * reflection to check the results. Helpers settle the display after each input, so assertions see
 * the screen that the input led to. Demo users logged in through a plain XmppClient and a
 * RecordingListener play the other side, sending presence and messages. After each test the MIDlet
 * is destroyed and its record store is deleted, so saved login fields do not carry into the next
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs, run through Main in MicroEmulator's Headless host, against the server that
 * stubs/start-server.sh starts. Demo passwords are the user name followed by "pw".
 */
public class MainTest {

	private Main main;

	/**
	 * Points user.home at a fresh temporary directory once for the whole class, before any MIDlet
	 * starts.
	 */
	@BeforeClass
	public static void recordsInATemporaryHome() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("midlet-home").toString());
	}

	@Before
	public void start() throws Exception {
		// Kept so the wait below can tell a freshly started Main from the one a restart has just
		// destroyed.
		Main before = main;
		// The file record store keeps records between launches, which restartShows relies on to
		// read the saved fields back.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "unnamed.Main" });
		assertTrue(waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Main
				&& MIDletBridge.getCurrentMIDlet() != before));
		main = (Main) MIDletBridge.getCurrentMIDlet();
		assertTrue(waitUntil(() -> current() instanceof LoginCanvas));
	}

	@After
	public void destroy() throws Exception {
		// Tests that exit have already ended the MIDlet, so it is only destroyed while still
		// current.
		if (MIDletBridge.getCurrentMIDlet() == main) {
			main.notifyDestroyed();
		}
		// Deletes the store holding the saved login fields, so the next test starts from empty
		// fields.
		RecordStore.deleteRecordStore("Q-GConnectStore");
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	private static boolean waitUntil(Condition c) throws Exception {
		// Polls every 100 ms and gives up after 100 tries, about 10 s.
		for (int i = 0; i < 100; i++) {
			if (c.holds()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	private static Object get(Object o, String name) throws Exception {
		// Walks up the class chain because getDeclaredField sees only the fields declared in that
		// exact class.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private Displayable current() {
		return main.getDisplay().getCurrent();
	}

	/** Full-screen canvases get the soft keys as these key codes. */
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;

	/** Waits until the display has shown what was set before: its events run in order. */
	private void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		main.getDisplay().callSerially(done::countDown);
		// Fails the test if the display has not run the callback within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Presses a key on the current canvas. */
	private void key(int code) throws Exception {
		// keyPressed is looked up on the runtime class, so it reaches whichever canvas is current:
		// login, list or chat.
		current().getClass().getMethod("keyPressed", int.class).invoke(current(), code);
		if (MIDletBridge.getCurrentMIDlet() == main) {
			settle();
		}
	}

	private void keys(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			// Each char is passed as its int key code, so '5' arrives as the code the canvases
			// compare with '5'.
			key(keys.charAt(i));
		}
	}

	/** Chooses the soft-key command with this label on the current screen, not a canvas. */
	private void command(String label) throws Exception {
		Displayable d = current();
		// Reads the screen's commands through a non-public method of the emulator's Displayable,
		// then fires the matching one through its display, as a soft-key press would.
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d)) {
			if (((Command) c).getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess(main).getDisplayAccess().commandAction((Command) c, d);
				if (MIDletBridge.getCurrentMIDlet() == main) {
					settle();
				}
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Fills a login field through its text box: '5' opens it, Submit closes it. */
	private void fill(String text) throws Exception {
		keys("5");
		((TextBox) current()).setString(text);
		command("Submit");
	}

	private ContactListCanvas logIn(String user, String password) throws Exception {
		// Moves up twice, fills the user name, moves down, fills the password, then moves down
		// once more and presses.
		keys("22");
		fill(user);
		keys("8");
		fill(password);
		keys("85");
		// Returned whether or not the login succeeds; wrongPasswordShowsTheRedMessage uses it to
		// check the spinner.
		return (ContactListCanvas) get(main, "contactListCanvas");
	}

	/** Logs a demo user in with a plain client, as another device would, once its roster is in. */
	private static XmppClient online(RecordingListener listener, String user) throws Exception {
		// Waiting for a roster contact shows that the client has logged in and is receiving
		// stanzas.
		XmppClient client = new XmppClient(listener, user, user + "pw");
		assertTrue(listener.waitFor("contact alice@gmail.com"));
		return client;
	}

	private static String names(ContactListCanvas list) {
		StringBuffer sb = new StringBuffer();
		Vector<?> contacts = list.getOrderedContacts();
		for (int i = 0; i < contacts.size(); i++) {
			Contact c = (Contact) contacts.elementAt(i);
			// Gives text such as 'Zed:2 Amy:0 Bea:0', in display order.
			sb.append(c.getName()).append(':').append(c.getStatus()).append(' ');
		}
		return sb.toString().trim();
	}

	private static int centre(Image image) {
		int[] rgb = new int[1];
		// Samples pixel (16, 16), the centre of a 32-px image, and drops the alpha byte so the
		// result compares with plain RGB values.
		image.getRGB(rgb, 0, 1, 16, 16, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** True when some pixel of the image's column x has this colour. */
	private static boolean columnHas(Image image, int x, int colour) {
		int[] rgb = new int[image.getHeight()];
		image.getRGB(rgb, 0, 1, x, 0, 1, rgb.length);
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) == colour) {
				return true;
			}
		}
		return false;
	}

	/** Wraps to more lines in a bubble than at the full screen width. */
	private static final String LONG = " the quick brown fox jumps over the lazy dog and then the quick brown fox"
			+ " jumps over the lazy dog again and again";

	@Test
	public void fieldsFillThroughTheirTextBoxesAndSurviveARestart() throws Exception {
		LoginCanvas login = (LoginCanvas) current();
		// The keys '2', '8' and '5' end on the password text box, as the assertion after them
		// shows.
		keys("285");
		assertSame(login.passwordBox, current());
		login.passwordBox.setString("secret");
		command("Submit");
		assertSame(login, current());
		assertEquals("secret", ((InputField) get(login, "passwordField")).getText());
		keys("25");
		assertSame(login.usernameBox, current());
		login.usernameBox.setString("alice");
		command("Submit");

		restartShows("alice", "secret");

		// a changed username replaces the saved one; a saved one puts the selection on Login
		keys("225");
		((TextBox) current()).setString("bob");
		// Submitting only the user name replaces the saved one; the password stays as before.
		command("Submit");
		restartShows("bob", "secret");
	}

	private void restartShows(String username, String password) throws Exception {
		// Ends this MIDlet and runs start again, which waits for a new Main and its login screen.
		main.notifyDestroyed();
		start();
		LoginCanvas login = (LoginCanvas) current();
		assertEquals(username, ((InputField) get(login, "usernameField")).getText());
		assertEquals(password, ((InputField) get(login, "passwordField")).getText());
	}

	@Test
	public void loginShowsTheContactsWithStatusAndAvatarsThenExitLeaves() throws Exception {
		// The other demo user logs in first, so it already has status 1 and sorts first when the
		// list fills.
		online(new RecordingListener(), "bob");

		ContactListCanvas list = logIn("alice", "alicepw");
		assertSame(list, current());

		assertTrue(waitUntil(() -> names(list).startsWith("Bob:1 Carol")));
		// The spinner must be inactive once contacts are shown.
		assertFalse((Boolean) get(get(list, "spinner"), "active"));
		// Avatars are checked by polling, since they can arrive after the roster.
		assertTrue(waitUntil(() -> centre(list.getContact("bob@gmail.com").getAvatar()) == 0x3CA03C));
		assertTrue(waitUntil(() -> centre(list.userAvatar) == 0xDC3C3C));

		// The right soft key on the list exits, which also ends the MIDlet in the host.
		key(RIGHT_SOFT_KEY);
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void wrongPasswordShowsTheRedMessage() throws Exception {
		LoginCanvas login = (LoginCanvas) current();
		ContactListCanvas list = logIn("alice", "wrong");
		// onAuthFailure returns the display to the same login canvas and sets its error flag.
		assertTrue(waitUntil(() -> current() == login));
		assertTrue((Boolean) get(login, "showLoginError"));
		assertFalse((Boolean) get(get(list, "spinner"), "active"));
	}

	@Test
	public void exitFromTheLoginScreenEndsTheMidlet() throws Exception {
		key(RIGHT_SOFT_KEY);
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		RecordingListener bob = new RecordingListener();
		// Kept for the reply later, which this client sends back to the MIDlet's user.
		XmppClient bobClient = online(bob, "bob");
		ContactListCanvas list = logIn("alice", "alicepw");
		assertTrue(waitUntil(() -> names(list).startsWith("Bob:1")));
		assertTrue(waitUntil(() -> centre(list.userAvatar) == 0xDC3C3C));

		// Selection starts at 0, on the first ordered contact, so '5' opens that contact's chat.
		keys("5");
		ChatCanvas chat = list.getContact("bob@gmail.com").getChat();
		assertSame(chat, current());
		for (String text : new String[] { "hello bob" + LONG, "fish & chips" }) {
			// In a chat the right soft key opens the text box for a new message.
			key(RIGHT_SOFT_KEY);
			((TextBox) current()).setString(text);
			command("Submit");
			assertSame(chat, current());
		}
		Vector<?> bubbles = (Vector<?>) get(chat, "bubbles");
		assertEquals(2, bubbles.size());
		// The second bubble is the MIDlet user's own and is drawn with the own avatar.
		assertEquals(0xDC3C3C, centre(((ChatBubble) bubbles.elementAt(1)).getImage()));
		assertTrue(bob.waitFor("message alice@gmail.com hello bob"));
		assertTrue(bob.waitFor("message alice@gmail.com fish & chips"));

		// A message from the other client adds a third bubble, drawn with that contact's avatar.
		bobClient.sendMessage("alice@gmail.com", "hi alice" + LONG);
		assertTrue(waitUntil(() -> bubbles.size() == 3));
		assertEquals(0x3CA03C, centre(((ChatBubble) bubbles.elementAt(2)).getImage()));
		// each long bubble is tall enough for all its lines: the divider below them is in it
		assertTrue(columnHas(((ChatBubble) bubbles.elementAt(0)).getImage(), 10, ColorScheme.dividerColor));
		assertTrue(columnHas(((ChatBubble) bubbles.elementAt(2)).getImage(), 10, ColorScheme.dividerColor));
		// and so is one sent with an own photo of another size than the contact's
		list.userAvatar = Image.createImage(48, 48);
		key(RIGHT_SOFT_KEY);
		((TextBox) current()).setString("again" + LONG);
		command("Submit");
		assertTrue(columnHas(((ChatBubble) bubbles.elementAt(3)).getImage(), 10, ColorScheme.dividerColor));
	}

	@Test
	public void theNewestMessageIsDrawnOrScrolledTo() throws Exception {
		ContactListCanvas list = (ContactListCanvas) get(main, "contactListCanvas");
		// Calls the listener directly, with no server needed; Main builds the contact and its
		// chat.
		main.listener.addContact("dan@gmail.com", "Dan");
		Contact dan = list.getContact("dan@gmail.com");
		// With a 12-px font on the 220-px screen, three one-line bubbles and a three-line one end
		// 3 px lower than paint draws, but not low enough to scroll.
		for (int i = 0; i < 3; i++) {
			main.listener.onMessage("dan@gmail.com", "line " + i);
		}
		int[] blue = new int[32 * 32];
		java.util.Arrays.fill(blue, 0xFF123456);
		// A solid-colour avatar, set before the last message, lets the check below find that
		// bubble in the paint.
		dan.setAvatar(Image.createRGBImage(blue, 32, 32, false));
		main.listener.onMessage("dan@gmail.com", "newest\nsecond\nthird");
		Image screen = Image.createImage(dan.getChat().getWidth(), dan.getChat().getHeight());
		// Paints into an off-screen image of the chat's size instead of onto the display.
		dan.getChat().paint(screen.getGraphics());
		// Finding the avatar colour in column 28 shows that the last bubble made it onto the
		// screen.
		assertTrue(columnHas(screen, 28, 0x123456));
	}

	@Test
	public void chatScrollsIgnoresAnEmptyMessageAndGoesBack() throws Exception {
		ContactListCanvas list = logIn("alice", "alicepw");
		assertTrue(waitUntil(() -> names(list).startsWith("Bob")));
		keys("5");
		ChatCanvas chat = list.getContact("bob@gmail.com").getChat();
		for (int i = 0; i < 3; i++) {
			main.listener.onMessage("bob@gmail.com", "line " + i);
		}
		// Two downs scroll by two; a third stays at 2 with three bubbles, and one up returns to 1.
		keys("88");
		assertEquals(2, get(chat, "scrollOffset"));
		keys("8");
		assertEquals(2, get(chat, "scrollOffset"));
		keys("2");
		assertEquals(1, get(chat, "scrollOffset"));

		key(RIGHT_SOFT_KEY);
		// Submitting the empty box adds no bubble.
		command("Submit");
		assertEquals(3, ((Vector<?>) get(chat, "bubbles")).size());
		// The left soft key goes back to the contact list.
		key(LEFT_SOFT_KEY);
		assertSame(list, current());
	}

	@Test
	public void awayBusyAndOfflinePresenceShowInTheList() throws Exception {
		XmppClient carolClient = online(new RecordingListener(), "carol");
		ContactListCanvas list = logIn("alice", "alicepw");
		assertTrue(waitUntil(() -> names(list).contains("Carol:1")));

		// Writes raw presence stanzas straight to the other client's output stream, so they reach
		// the list as that user's presence.
		java.io.OutputStream out = (java.io.OutputStream) get(carolClient, "output");
		out.write("<presence><show>away</show></presence>".getBytes());
		assertTrue(waitUntil(() -> names(list).contains("Carol:2")));
		// 'dnd' maps to 3, and an unavailable presence maps back to 0.
		out.write("<presence><show>dnd</show></presence>".getBytes());
		assertTrue(waitUntil(() -> names(list).contains("Carol:3")));
		out.write("<presence type='unavailable'/>".getBytes());
		assertTrue(waitUntil(() -> names(list).contains("Carol:0")));
	}

	@Test
	public void contactsWithAStatusComeFirst() throws Exception {
		ContactListCanvas list = (ContactListCanvas) get(main, "contactListCanvas");
		// Added in the order Zed, Amy, Bea; only Zed gets a status, so it leads and the rest
		// follow by name.
		main.listener.addContact("zed@gmail.com", "Zed");
		main.listener.addContact("amy@gmail.com", "Amy");
		main.listener.addContact("bea@gmail.com", "Bea");
		main.listener.setContactStatus("zed@gmail.com", 2);
		assertEquals("Zed:2 Amy:0 Bea:0", names(list));
	}

	@Test
	public void textWrapperBreaksAtSpacesAndInsideLongWords() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The width exactly fits 'hello world', so the line breaks at the following space, which
		// is dropped.
		TextWrapper tw = new TextWrapper(font, "hello world again", font.stringWidth("hello world"));
		assertEquals("hello world", tw.nextElement());
		assertEquals("again", tw.nextElement());
		assertFalse(tw.hasMoreElements());

		int width = font.stringWidth("mmm");
		// Eight m's in a three-m width have no space to break at, so the word is cut; rejoining
		// the lines must give the text back with nothing dropped.
		tw = new TextWrapper(font, "mmmmmmmm", width);
		StringBuffer joined = new StringBuffer();
		while (tw.hasMoreElements()) {
			String line = (String) tw.nextElement();
			assertTrue(font.stringWidth(line) <= width);
			joined.append(line);
		}
		assertEquals("mmmmmmmm", joined.toString());
	}
}
