/*
 * Round-trips a drawing, a red area with a square hole at the root and a blue stroke in a child
 * group, through the text and SVG formats and compares it with assertDrawing; further SVG cases
 * check a moved group, a skipped ViewFrame and a failed save that opens a message dialog.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordTest {

	@TempDir
	File dir;

	/**
	 * Pairs a flat x, y list into points: (0, 0, 10, 0) gives two; an odd count throws on the last
	 * index.
	 */
	static ArrayList points(double... xy) {
		ArrayList points = new ArrayList();
		for (int i = 0; i < xy.length; i += 2) points.add(new Vertex2D(xy[i], xy[i + 1]));
		return points;
	}

	static void assertPoints(double[] xy, ArrayList points) {
		assertEquals(xy.length / 2, points.size());
		for (int i = 0; i < points.size(); i++) {
			assertEquals(xy[2 * i], ((Vertex2D)points.get(i)).x, 1e-9);
			assertEquals(xy[2 * i + 1], ((Vertex2D)points.get(i)).y, 1e-9);
		}
	}

	static final double[] STROKE = {0, 0, 10, 0, 10, 5};
	static final double[] OUTLINE = {0, 0, 40, 0, 40, 40, 0, 40};
	/**
	 * OUTLINE runs counterclockwise with y up, HOLE the other way: from (10, 10) up to (10, 30)
	 * first.
	 */
	static final double[] HOLE = {10, 10, 10, 30, 30, 30, 30, 10};

	/** An area with a hole in the root, and a stroke in a child group. */
	static Record drawing() {
		Record record = new Record();
		ArrayList holes = new ArrayList();
		holes.add(points(HOLE));
		record.addVisual(new Area(points(OUTLINE), holes, Color.red));
		Group group = new Group();
		group.addVisual(new Stroke(points(STROKE), 2, new Color(0, 128, 255)));
		record.addVisual(group);
		return record;
	}

	static void assertDrawing(Record record) {
		// Reads the first area and first group by index, so each must exist in the loaded record.
		Area area = (Area)record.getAreas().get(0);
		assertEquals(Color.red, area.color);
		assertPoints(OUTLINE, area.points);
		assertEquals(1, area.inner_chains.size());
		assertPoints(HOLE, ((Chain)area.inner_chains.get(0)).points);
		Stroke stroke = (Stroke)((Group)record.getGroups().get(0)).getStrokes().get(0);
		assertEquals(new Color(0, 128, 255), stroke.color);
		assertEquals(2, stroke.radius);
		assertPoints(STROKE, stroke.points);
	}

	@Test
	void saveAndLoadKeepPointsColoursAndHoles() {
		String file = new File(dir, "board.txt").getPath();
		drawing().save(file);
		Record loaded = new Record();
		loaded.load(file);
		assertDrawing(loaded);
	}

	@Test
	void svgSaveAndLoadKeepPointsColoursAndHoles() throws Exception {
		String file = new File(dir, "board.svg").getPath();
		drawing().saveSVG(file, new Dimension(640, 480));
		Record loaded = new Record();
		Dimension size = new Dimension();
		loaded.loadSVG(file, size);
		assertEquals(new Dimension(640, 480), size);
		assertDrawing(loaded);
	}

	@Test
	void svgKeepsAMovedGroupWhereItIsShown() throws Exception {
		String file = new File(dir, "moved.svg").getPath();
		Record record = drawing();
		((Group)record.getGroups().get(0)).move_relative(5, 7);
		record.saveSVG(file, new Dimension(640, 480));
		Record loaded = new Record();
		loaded.loadSVG(file, new Dimension());
		Stroke stroke = (Stroke)((Group)loaded.getGroups().get(0)).getStrokes().get(0);
		// The move of (5, 7) lands in every point of STROKE: (10, 5) comes back as (15, 12).
		assertPoints(new double[] {5, 7, 15, 7, 15, 12}, stroke.points);
	}

	@Test
	void svgSaveSkipsAViewFrame() throws Exception {
		String file = new File(dir, "frame.svg").getPath();
		Record record = drawing();
		record.addVisual(new ViewFrame(20, 20, 64, 48));
		record.saveSVG(file, new Dimension(640, 480));
		Record loaded = new Record();
		loaded.loadSVG(file, new Dimension());
		assertDrawing(loaded);
	}

	@Test
	void aSaveThatCannotWriteSaysSo() throws Exception {
		// message() returns null when no dialog opens in its wait, so non-null text proves the
		// failed write was reported.
		String file = new File(dir, "missing/board.txt").getPath();
		assertNotNull(SerializerTest.message(() -> drawing().save(file)));
	}
}
