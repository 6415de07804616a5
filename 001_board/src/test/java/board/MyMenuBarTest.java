/*
 * Builds the menu bar on freshly set static Main panels, finds the item labelled erase in the
 * second menu, fires its action and checks that the draw panel's current tool becomes 4.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.Test;

class MyMenuBarTest {

	@Test
	void eraseInTheToolsMenuSwitchesDrawPanelToTheEraser() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "menus need a display");
		// The action reaches the panels through Main's static fields, so these are set before the
		// event fires.
		Main.drawPanel = new DrawPanel();
		Main.drawPanel.canvas = new GLCanvas(new GLCapabilities());
		Main.toolPanel = new ToolPanel(Main.drawPanel);
		MyMenuBar bar = new MyMenuBar();

		Menu tools = bar.getMenu(1);
		MenuItem erase = null;
		for (int i = 0; i < tools.getItemCount(); i++)
			if (tools.getItem(i).getLabel().equals("erase"))
				erase = tools.getItem(i);
		bar.actionPerformed(new ActionEvent(erase, ActionEvent.ACTION_PERFORMED, "erase"));

		assertEquals("Tools", tools.getLabel());
		assertEquals(4, Main.drawPanel.current_tool); // ERASE_TOOL
	}
}
