/*
 * Repaints its whole image on every change, so the next draw of getImage shows the new text, mask
 * or pressed look.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A one-line text field drawn into an off-screen image, like RoundButton. A masked field draws
 * its text as asterisks, as a password field does. Callers draw getImage() again after a change.
 */
public class InputField {

	private String text;
	private boolean masked;
	private boolean pressed;
	private Font font;
	private Image image;
	/**
	 * Kept from construction so each redraw paints into the same image.
	 */
	private Graphics graphics;

	public InputField(int width, int height) {
		text = "";
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		redraw();
	}

	public final void setMasked(boolean masked) {
		this.masked = masked;
		redraw();
	}

	public final void setText(String text) {
		this.text = text;
		redraw();
	}

	public final String getText() {
		return text;
	}

	public final void press() {
		pressed = true;
		redraw();
	}

	public final void release() {
		pressed = false;
		redraw();
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	public final Image getImage() {
		return image;
	}

	private void redraw() {
		graphics.setFont(font);
		// Pressed swaps the fill and outline colours; the fill covers the whole image, so no
		// earlier text shows through.
		graphics.setColor(pressed ? ColorScheme.highlightColor : ColorScheme.whiteColor);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.setColor(pressed ? ColorScheme.borderColor : ColorScheme.outlineColor);
		graphics.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);

		String shown = text;
		if (masked) {
			// Masking keeps the length: one asterisk per character, so 'secret' shows as six
			// asterisks.
			StringBuffer masked = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				masked.append('*');
			}
			shown = masked.toString();
		}
		graphics.setColor(ColorScheme.blackColor);
		// Centres the line vertically: with a 20-px field and a 12-px font, y is 10 - 6 = 4.
		graphics.drawString(shown, 3, image.getHeight() / 2 - font.getHeight() / 2, 0);
	}
}
