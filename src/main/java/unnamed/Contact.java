package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One roster entry. The status is 0 until a presence arrives, then 1 available, 2 away or
 * 3 busy. Each contact has its own ChatCanvas, which keeps the messages of the conversation.
 */
public class Contact {

	private String jid;
	private String name;
	private Image avatar;
	private int status;
	private ChatCanvas chat;

	public Contact(ContactListCanvas canvas, String jid, String name) {
		this.jid = jid;
		this.name = name;
		// ChatCanvas sizes the bubbles by the avatar, so a blank one stands in until a photo
		this.avatar = Image.createImage(32, 32);
		// The chat is made with the contact, so messages that arrive before it is opened are kept.
		this.chat = new ChatCanvas(canvas, this);
	}

	public final String getJid() {
		return jid;
	}

	public final String getName() {
		return name;
	}

	public final Image getAvatar() {
		return avatar;
	}

	public final void setAvatar(Image avatar) {
		this.avatar = avatar;
	}

	/**
	 * The status indexes ContactListCanvas.STATUS_TEXT, so a value outside 0 to 3 makes the list's
	 * paint throw.
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getStatus() {
		return status;
	}

	public final ChatCanvas getChat() {
		return chat;
	}
}
