package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar at the bottom of a full-screen canvas with the labels of the left and right soft keys.
 */
public class CommandBar {

	private Image image;

	/**
	 * Drawn once into an image, so the labels and size cannot change afterwards.
	 */
	public CommandBar(int width, int height, String left, String right) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(ColorScheme.borderColor);
		g.fillRect(0, 0, width, height);
		g.setFont(font);
		g.setColor(ColorScheme.whiteColor);
		// Anchor 0 is top-left, so this centres the text vertically; the right label ends 3 px
		// from the edge.
		int y = height / 2 - font.getHeight() / 2;
		g.drawString(left, 3, y, 0);
		g.drawString(right, width - 3 - font.stringWidth(right), y, 0);
	}

	public final Image getImage() {
		return image;
	}
}
