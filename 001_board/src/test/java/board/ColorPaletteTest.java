package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class ColorPaletteTest {

	@Test
	void aDragOnThePaletteSetsTheBrushColour() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "windows need a display");
		Main.drawPanel = new DrawPanel();
		Main.toolPanel = new ToolPanel(Main.drawPanel);
		ColorPalette palette = new ColorPalette(new Frame());

		// the plane is hue (x) by brightness (y) with saturation 1 on the strip:
		// x 90 of 180 gives hue 0.5, y 45 gives brightness 0.75 -> (0, 0.75*255, 0.75*255)
		palette.secondaryColorAxesCanvas1_MouseDragged(new MouseEvent(palette.secondaryColorAxesCanvas1,
				MouseEvent.MOUSE_DRAGGED, 0, 0, 90, 45, 1, false));

		assertEquals(new Color(0, 191, 191), Main.drawPanel.get_color());
		DrawPanel.currentColor = Color.black;
		palette.dispose();
	}
}
