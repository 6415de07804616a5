package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The drawing tools, driven through DrawPanel's own mouse and key handlers on a 400x300 canvas. */
class DrawPanelTest {

	DrawPanel p;

	@BeforeEach
	void openBoard() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the canvas needs a display");
		Main.parentFrame = new Frame();
		Main.canvas = new GLCanvas(new GLCapabilities());
		Main.canvas.setSize(400, 300);
		Main.record = new Record();
		Main.view = new View(Main.record);
		// the camera at the canvas centre: world coordinates are mouse coordinates
		Main.view.position = new Vertex2D(200, 150);
		p = Main.drawPanel = new DrawPanel();
		Main.toolPanel = new ToolPanel(p);
		p.open();
	}

	@AfterEach
	void reset() {
		DrawPanel.currentColor = Color.black;
		View.SHOW_SKELETON = false;
		View.frame_width = 640;
		Main.IS_TABLETPC = false;
		if (Main.parentFrame != null) Main.parentFrame.dispose();
	}

	void mouse(int id, int modifiers, int x, int y) {
		MouseEvent e = new MouseEvent(Main.canvas, id, 0, modifiers, x, y, 1, false);
		if (id == MouseEvent.MOUSE_PRESSED) p.eventHandler.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) p.eventHandler.mouseDragged(e);
		else p.eventHandler.mouseReleased(e);
	}

	/** Press at the first point, drag through the others in 2 pixel steps, release at the last. */
	void drag(int modifiers, int... xy) {
		mouse(MouseEvent.MOUSE_PRESSED, modifiers, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			int x0 = xy[i - 2], y0 = xy[i - 1], x1 = xy[i], y1 = xy[i + 1];
			int n = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / 2);
			for (int k = 1; k <= n; k++)
				mouse(MouseEvent.MOUSE_DRAGGED, modifiers, x0 + (x1 - x0) * k / n, y0 + (y1 - y0) * k / n);
		}
		mouse(MouseEvent.MOUSE_RELEASED, modifiers, xy[xy.length - 2], xy[xy.length - 1]);
	}

	void click(int x, int y) {
		drag(0, x, y);
	}

	void key(int id, int modifiers, int keyCode) {
		KeyEvent e = new KeyEvent(Main.canvas, id, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
		if (id == KeyEvent.KEY_PRESSED) p.eventHandler.keyPressed(e);
		else p.eventHandler.keyReleased(e);
	}

	void type(int modifiers, int keyCode) {
		key(KeyEvent.KEY_PRESSED, modifiers, keyCode);
		key(KeyEvent.KEY_RELEASED, modifiers, keyCode);
	}

	// a circle of radius r round (cx, cy), one and a bit turns so its ends cross
	static int[] circle(int cx, int cy, int r) {
		int n = 80;
		int[] xy = new int[2 * n + 2];
		for (int i = 0; i <= n; i++) {
			double a = 2 * Math.PI * 1.05 * i / n;
			xy[2 * i] = (int) Math.round(cx + r * Math.cos(a));
			xy[2 * i + 1] = (int) Math.round(cy + r * Math.sin(a));
		}
		return xy;
	}

	static Stroke stroke(Record record, int i) {
		return (Stroke) record.getStrokes().get(i);
	}

	@Test
	void aDragDrawsAStrokeAndCtrlZTakesItBack() {
		drag(0, 100, 100, 200, 100);

		assertEquals(1, Main.record.getStrokes().size());
		Stroke s = stroke(Main.record, 0);
		assertEquals(100, s.firstPoint().x, 1e-9);
		assertEquals(200, s.lastPoint().x, 1e-9);
		assertEquals(4.0, s.radius, 1e-9); // BRUSH_SIZE at scale 1

		type(InputEvent.CTRL_MASK, KeyEvent.VK_Z);
		assertEquals(0, Main.record.getStrokes().size());
	}

	@Test
	void fillPaintAndTheDropperTakeTheBrushColour() {
		drag(0, circle(200, 150, 80));
		DrawPanel.currentColor = Color.red;
		p.switch_tool(DrawPanel.FILL_TOOL);
		click(200, 150);
		assertEquals(1, Main.record.getAreas().size());
		assertEquals(Color.red, ((Area) Main.record.getAreas().get(0)).color);

		// a blue band painted right across the red disc cuts it in two
		DrawPanel.currentColor = Color.blue;
		p.switch_tool(DrawPanel.PAINT_TOOL);
		drag(0, 100, 150, 300, 150);
		assertEquals(3, Main.record.getAreas().size());

		// the dropper picks blue on the band, red beside it, and goes back to the paint tool
		p.switch_tool(DrawPanel.SPOIT_TOOL);
		click(200, 150);
		assertEquals(Color.blue, p.get_color());
		assertEquals(DrawPanel.PAINT_TOOL, p.current_tool);
		p.switch_tool(DrawPanel.SPOIT_TOOL);
		click(200, 100);
		assertEquals(Color.red, p.get_color());
	}

	@Test
	void brushSizeKeysStopAtHalfAndSetTheEraserWidth() {
		for (int i = 0; i < 10; i++)
			type(0, KeyEvent.VK_MINUS);
		assertEquals(0.5, p.brush_size, 1e-9); // 4 - 7 * 0.5, then held at 0.5
		for (int i = 0; i < 9; i++)
			type(0, KeyEvent.VK_EQUALS);
		assertEquals(5.0, p.brush_size, 1e-9);

		drag(0, 100, 150, 300, 150);
		type(0, KeyEvent.VK_E);
		drag(0, 200, 140, 200, 160);

		// the line is cut in two, each end 5 (the brush) or more from x = 200
		assertEquals(2, Main.record.getStrokes().size());
		for (int i = 0; i < 2; i++) {
			Stroke s = stroke(Main.record, i);
			double near = Math.min(Math.abs(s.firstPoint().x - 200), Math.abs(s.lastPoint().x - 200));
			assertTrue(near >= 5 - 1e-6, "cut end at " + near);
		}
	}

	@Test
	void smoothingFlattensAZigzagAndLeavesAStraightLineStraight() {
		drag(0, 100, 200, 130, 170, 160, 200, 190, 170, 220, 200, 250, 170, 280, 200);
		drag(0, 100, 100, 300, 100);
		type(0, KeyEvent.VK_Q);
		for (int i = 0; i < 4; i++) {
			drag(0, 100, 200, 130, 185, 280, 185, 130, 185, 100, 200);
			drag(0, 100, 100, 300, 100, 100, 100);
		}

		Stroke zigzag = stroke(Main.record, 0), line = stroke(Main.record, 1);
		if (zigzag.firstPoint().y < 150) {
			Stroke t = zigzag; zigzag = line; line = t;
		}
		double top = 200;
		for (int i = 0; i < zigzag.number_of_points(); i++)
			top = Math.min(top, zigzag.getPoint(i).y);
		assertTrue(top > 175, "the peaks (y 170) were pulled toward the middle, top at " + top);
		for (int i = 0; i < line.number_of_points(); i++)
			assertEquals(100, line.getPoint(i).y, 0.2);
	}

	@Test
	void aRightButtonLoopLassosAStrokeThatThenMovesAndScales() {
		drag(0, 180, 150, 220, 150);
		drag(InputEvent.BUTTON3_MASK, circle(200, 150, 60));
		assertTrue(p.selection instanceof Lasso);

		// a drag inside the lasso moves the line 50 to the right
		drag(0, 200, 170, 250, 170);
		Stroke s = stroke(Main.record, 0);
		assertEquals(230, s.firstPoint().x, 1e-6);
		assertEquals(270, s.lastPoint().x, 1e-6);

		// a drag from the lasso's rim (60 right of its centre) to 120 right of it doubles the line
		Vertex2D c = ((Lasso) p.selection).lasso_stroke.get_center();
		drag(0, (int) Math.round(c.x) + 60, (int) Math.round(c.y), (int) Math.round(c.x) + 120, (int) Math.round(c.y));
		s = stroke(Main.record, 0);
		assertEquals(80, Vertex2D.distance(s.firstPoint(), s.lastPoint()), 1.0);
	}

	@Test
	void selectAllDuplicateDeleteAndScratchOut() {
		drag(0, 100, 100, 200, 100);
		type(InputEvent.CTRL_MASK, KeyEvent.VK_A);
		type(InputEvent.CTRL_MASK, KeyEvent.VK_D);
		assertEquals(2, Main.record.getStrokes().size());
		Stroke copy = stroke(Main.record, 1);
		assertEquals(150, copy.firstPoint().x, 1e-9); // 50 screen pixels off at scale 1
		assertEquals(150, copy.firstPoint().y, 1e-9);

		// the copy is what is selected now: Delete takes it away
		type(0, KeyEvent.VK_DELETE);
		assertEquals(1, Main.record.getStrokes().size());
		assertEquals(100, stroke(Main.record, 0).firstPoint().y, 1e-9);

		// a right-button stroke across it, neither a click nor a loop, scratches it out
		drag(InputEvent.BUTTON3_MASK, 141, 80, 160, 121);
		assertEquals(0, Main.record.getStrokes().size());
	}

	@Test
	void groupThenUngroupWithTheSelectTool() {
		drag(0, 100, 100, 200, 100);
		drag(0, 100, 200, 200, 200);
		type(InputEvent.CTRL_MASK, KeyEvent.VK_G);
		assertEquals(1, Main.record.getGroups().size());

		// the select tool picks the group by a click on one of its strokes
		p.selection.release();
		p.clear_lasso_and_selection();
		type(0, KeyEvent.VK_S);
		click(150, 100);
		p.ungroup();
		assertEquals(0, Main.record.getGroups().size());
		assertEquals(2, Main.record.getStrokes().size());
	}

	@Test
	void zoomScrollAndADoubleTapOfZResetTheCamera() {
		// 70 pixels to the right from the canvas centre: scale 1.01^70, the centre stays put
		p.switch_tool(DrawPanel.ZOOM_TOOL);
		drag(0, 200, 150, 270, 150);
		assertEquals(Math.pow(1.01, 70), Main.view.scale, 1e-9);
		assertEquals(200, Main.view.position.x, 1e-9);

		// X held: a drag 100 pixels to the left moves the camera 100 / scale to the right
		key(KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_X);
		drag(0, 200, 150, 100, 150);
		key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_X);
		assertEquals(200 + 100 / Math.pow(1.01, 70), Main.view.position.x, 1e-9);

		type(0, KeyEvent.VK_Z);
		type(0, KeyEvent.VK_Z);
		assertEquals(1.0, Main.view.scale, 1e-9);
		// the 640x480 frame centred on the canvas
		assertEquals(320, Main.view.position.x, 1e-9);
		assertEquals(240, Main.view.position.y, 1e-9);
	}

	@Test
	void heldKeysShowThePaletteAndTheSkeletonAndLTogglesTheLayer() throws Exception {
		p.init_colorPalette();
		p.eventHandler.mouseMoved(new MouseEvent(Main.canvas, MouseEvent.MOUSE_MOVED, 0, 0, 50, 50, 0, false));
		key(KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_SPACE);
		assertTrue(p.colorPalette.isVisible());
		key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_SPACE);
		assertFalse(p.colorPalette.isVisible());
		p.colorPalette.dispose();

		key(KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_O);
		assertTrue(View.SHOW_SKELETON);
		key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_O);
		assertFalse(View.SHOW_SKELETON);

		Record first = Main.record;
		drag(0, 100, 100, 200, 100);
		type(0, KeyEvent.VK_L);
		drag(0, 100, 200, 200, 200);
		assertEquals(1, Main.record.getStrokes().size());
		assertEquals(200, stroke(Main.record, 0).firstPoint().y, 1e-9);

		// the full repaint shows the other layer in gray, and the view keeps the active one
		Main.parentFrame.add(Main.canvas);
		Main.parentFrame.pack();
		Main.parentFrame.setVisible(true);
		Color seen = null;
		// the window may take a moment to show on the screen
		for(int i = 0; i < 100 && !Color.gray.equals(seen); i++){
			Main.canvas.display();
			Point at = Main.canvas.getLocationOnScreen();
			Vertex2D line = Main.view.world_coords_to_mouse_coords(new Vertex2D(150, 100));
			seen = new Robot().getPixelColor(at.x + (int) line.x, at.y + (int) line.y);
			if(!Color.gray.equals(seen)) Thread.sleep(20);
		}
		assertEquals(Color.gray, seen);
		assertSame(Main.record, Main.view.record);
		type(0, KeyEvent.VK_L);
		assertSame(first, Main.record);
		assertEquals(Color.gray, stroke(p.sub_record, 0).color);
	}

	@Test
	void thePullToolDragsTheNearestPointOfALine() {
		drag(0, 100, 100, 300, 100);
		p.switch_tool(DrawPanel.PULL_TOOL);
		drag(0, 200, 100, 200, 140);

		double low = 0;
		for (int i = 0; i < stroke(Main.record, 0).number_of_points(); i++)
			low = Math.max(low, stroke(Main.record, 0).getPoint(i).y);
		assertEquals(140, low, 1e-9);
	}

	/** The modal dialog of that class once it is shown: the thread that opens it waits in it. */
	static <T extends Window> T shown(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isVisible()) return type.cast(w);
		}
		return null;
	}

	/** Ctrl and the key, then the file dialog it opens answered with the file, as typed in. */
	void ctrlKeyThenFile(int keyCode, File file) throws InterruptedException {
		Thread opener = new Thread(() -> type(InputEvent.CTRL_MASK, keyCode));
		opener.start();
		FileDialog dialog = shown(FileDialog.class);
		dialog.setDirectory(file.getParent() + File.separator);
		dialog.setFile(file.getName());
		dialog.setVisible(false);
		opener.join(5000);
	}

	@Test
	void ctrlSSavesTheBoardAndCtrlOLoadsItBack(@TempDir File dir) throws Exception {
		drag(0, 100, 100, 200, 100);
		File file = new File(dir, "board.txt");
		ctrlKeyThenFile(KeyEvent.VK_S, file);
		assertTrue(file.length() > 0);

		p.clear();
		ctrlKeyThenFile(KeyEvent.VK_O, file);
		assertEquals(1, Main.record.getStrokes().size());
		assertEquals(200, stroke(Main.record, 0).lastPoint().x, 1e-9);
	}

	static void choose(MyMenuBar bar, String menu, String label) {
		for (int m = 0; m < bar.getMenuCount(); m++) {
			Menu items = bar.getMenu(m);
			for (int i = 0; items.getLabel().equals(menu) && i < items.getItemCount(); i++)
				if (items.getItem(i).getLabel().equals(label))
					bar.actionPerformed(new ActionEvent(items.getItem(i), ActionEvent.ACTION_PERFORMED, label));
		}
	}

	@Test
	void theOptionsAndPluginMenus() throws Exception {
		MyMenuBar bar = new MyMenuBar();
		bar.setPluginMenu(new PluginManager().getNames());

		choose(bar, "Options", "tablet mode");
		assertTrue(Main.IS_TABLETPC);

		// the modal dialog blocks the thread that opens it until OK
		Thread opener = new Thread(() -> choose(bar, "Options", "frame size"));
		opener.start();
		FrameSizeDialog dialog = shown(FrameSizeDialog.class);
		dialog.widthField.setText("400");
		dialog.buttonPressed("OK");
		opener.join(5000);
		assertEquals(400, View.frame_width);

		// the Plugin menu's DrawPanel is the one PluginManager made: the board's is closed for it
		choose(bar, "Plugin", "DrawPanel");
		assertSame(PluginManager.find_plugin("DrawPanel"), Main.current_plugin);
		assertNotSame(p, Main.current_plugin);
	}
}
