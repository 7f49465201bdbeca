/*
 * Text box titled Enter Message that takes up to 250 characters of any kind. A listener tells its
 * Back and Submit commands apart by comparing them with these package-visible fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageInputBox extends TextBox {

	Command backCommand = new Command("Back", Command.BACK, 1);

	Command submitCommand = new Command("Submit", Command.ITEM, 2);

	public MessageInputBox() {
		super("Enter Message", "", 250, TextField.ANY);
		addCommand(backCommand);
		addCommand(submitCommand);
	}
}
