package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen chat view. scrollOffset is the index of the first bubble drawn.
 */
public final class ChatCanvas extends Canvas implements CommandListener {

	private int scrollOffset = 0;
	private int width;
	private int height;
	private Font font;
	private Vector bubbles;

	private CommandBar commandBar;
	private Command backCommand;
	private Command sendCommand;
	private MessageInputBox messageBox;
	
	private ContactListCanvas appContext;
	
	private Contact contact;
		
	public ChatCanvas(ContactListCanvas appContext, Contact contact) {
		this.appContext = appContext;
		this.contact = contact;
		setFullScreenMode(true);

		width = getWidth();
		height = getHeight();

		messageBox = new MessageInputBox();
		messageBox.setCommandListener(this);

		backCommand = new Command("Back", Command.BACK, 1);
		sendCommand = new Command("Send Message", Command.OK, 1);

		bubbles = new Vector();
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		commandBar = new CommandBar(width, 20, "Back", "Send Message");

		addCommand(backCommand);
		addCommand(sendCommand);
		setCommandListener(this);
	}

	public final void addMessage(String message) {
		int realHeight = 0;
		// Lines are wrapped as the bubble, this.width - 22 wide, wraps them. Height is the number
		// of wrapped lines times the font height, and never less than the avatar height. For
		// example, 3 lines at 13 px give 39, so a 32-px avatar leaves 39 and the bubble is 46.
		TextWrapper tw = new TextWrapper(font, message, (this.width - 22)
				- (contact.getAvatar().getWidth() + 5));
		while(tw.hasMoreElements()) {
			tw.nextElement();
			realHeight += font.getHeight();
		}
		realHeight = Math.max(realHeight, contact.getAvatar().getHeight());
		ChatBubble b = new ChatBubble(this.width - 22, realHeight + 7, contact.getName(), message,
				contact.getAvatar());
		bubbles.addElement(b);

		// 12 is the top margin used by paint, and each bubble adds its height plus a 2-px gap.
		// Once the newest bubble would end below paint's limit, 25 px above the bar, the view
		// jumps so the newest bubble is first.
		int bubbleHeight = 12;
		for (int i = scrollOffset; i < bubbles.size(); i++) {
			bubbleHeight += ((ChatBubble) bubbles.elementAt(i)).getHeight() + 2;
		}
		if (bubbleHeight - 2 > this.height - commandBar.getImage().getHeight() - 25) {
			scrollOffset = bubbles.size() - 1;
		}
		repaint();
	}

	public final void keyPressed(int keyCode) {
		// In full screen the soft keys arrive as key codes: -6 left (Back), -7 right (Send Message).
		if (keyCode == -6 || keyCode == -7) {
			commandAction(keyCode == -6 ? backCommand : sendCommand, this);
			return;
		}
		// Keys '2' and '8' act as UP and DOWN. scrollOffset stays within 0 to size-1.
		if(getGameAction(keyCode) == Canvas.UP || keyCode == '2') {
			if(scrollOffset-1 >= 0) {
				scrollOffset--;
			}
		} else if (getGameAction(keyCode) == Canvas.DOWN || keyCode == '8') {
			if(scrollOffset+1 <= bubbles.size()-1) {
				scrollOffset++;
			}
		}
		repaint();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			appContext.midlet.getDisplay().setCurrent(appContext);
		}
		if (c == sendCommand) {
			appContext.midlet.getDisplay().setCurrent(messageBox);
		}
		// MessageInputBox commands arrive here because this canvas is its listener.
		if (c == messageBox.backCommand) {
			appContext.midlet.getDisplay().setCurrent(this);
		}
		if (c == messageBox.submitCommand) {
			appContext.midlet.sendMessage(contact.getJid(), messageBox.getString());
			// Add message to screen
			appContext.midlet.getDisplay().setCurrent(this);
			if(!messageBox.getString().equals("")) {
				String message = messageBox.getString();
				int realHeight = 0;
				TextWrapper tw = new TextWrapper(font, message, (this.width - 22)
						- (this.appContext.userAvatar.getWidth() + 5));
				while(tw.hasMoreElements()) {
					tw.nextElement();
					realHeight += font.getHeight();
				}
				realHeight = Math.max(realHeight, this.appContext.userAvatar.getHeight());
				// Outgoing bubbles show the user's avatar, and their height is computed from it.
				ChatBubble b = new ChatBubble(this.width - 22, realHeight + 7, contact.getName(), messageBox.getString(),
						this.appContext.userAvatar);
				bubbles.addElement(b);

				int bubbleHeight = 12;
				for (int i = scrollOffset; i < bubbles.size(); i++) {
					bubbleHeight += ((ChatBubble) bubbles.elementAt(i)).getHeight() + 2;
				}
				if (bubbleHeight - 2 > this.height - commandBar.getImage().getHeight() - 25) {
					scrollOffset = bubbles.size() - 1;
				}
				
				messageBox.setString("");
				repaint();
			}
		}
	}

	public final void paint(Graphics g) {
		// Draw background
		g.setColor(ColorScheme.backgroundColor);
		g.fillRect(0, 0, this.width, this.height);
		
		g.setColor(ColorScheme.borderColor);
		g.drawRect(0, 0, this.width-1, this.height-1);

		g.setColor(ColorScheme.whiteColor);
		// The white panel has 10-px margins and ends 10 px above the command bar.
		g.fillRect(10, 10, this.width-20, this.height - commandBar.getImage().getHeight() - 20);
		
		g.drawImage(commandBar.getImage(), 0, height - commandBar.getImage().getHeight(), 0);
		
		final int xOffset = 12;
		int yOffset = 12;

		for (int i = scrollOffset; i < bubbles.size(); i++) {
			ChatBubble cb = (ChatBubble) bubbles.elementAt(i);
			// Drawing stops at the first bubble that would not fit 25 px above the bar, so a
			// partial bubble is never drawn.
			if (yOffset
					+ cb.getHeight() > this.height - commandBar.getImage().getHeight() - 25) {
				break;
			}
			g.drawImage(cb.getImage(), xOffset, yOffset, 0);
			yOffset += cb.getHeight() + 2;
		}		
		g.setColor(ColorScheme.blackColor);
	}
	
}
