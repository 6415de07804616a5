package board;

import java.awt.Frame;

/**
 * The brush colour palette DrawPanel shows while Space or C is held and the "color" menu item
 * toggles. It is the ColorSelectorFrame picker, which sends its colour to DrawPanel.set_color.
 */
class ColorPalette extends ColorSelectorFrame {

	ColorPalette(Frame owner) {
		// Showing the palette must not take the keyboard from the canvas, or the release of Space
		// or C that hides it again would never reach DrawPanel.
		setFocusableWindowState(false);
		setAutoRequestFocus(false);
		// inside the top right corner of the main frame
		setLocation(owner.getX() + owner.getWidth() - getWidth() - 20, owner.getY() + 60);
	}

	// Each time it opens, the palette starts from the current brush colour (the dropper may have
	// changed it). A held key repeats show() while it is open; those calls keep what is picked.
	public void show() {
		// This check must come before super.show(), which makes isVisible true; after that the
		// colour would never be reloaded.
		if (!isVisible())
			setColor(Main.drawPanel.get_color());
		super.show();
	}
}
