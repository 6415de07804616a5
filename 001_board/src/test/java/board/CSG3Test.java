package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class CSG3Test {

	static Area polygon(double... xy) {
		ArrayList points = new ArrayList();
		for (int i = 0; i < xy.length; i += 2) points.add(new Vertex2D(xy[i], xy[i + 1]));
		return new Area(points, null);
	}

	static double union_area(Area a0, Area a1) {
		return assertTimeoutPreemptively(Duration.ofSeconds(5), () -> CSG3.union(a0, a1).compute_area());
	}

	static final Area SQUARE = polygon(0, 0, 10, 0, 10, 10, 0, 10);

	@Test
	void unionOfASquareAndAnOverlappingSquare() {
		// [5,15]x[5,15]: its largest x is reached by an edge that starts inside the first square;
		// 100 + 100 - 25
		assertEquals(175.0, union_area(SQUARE, polygon(5, 5, 15, 5, 15, 15, 5, 15)), 1e-9);
	}

	@Test
	void unionOfASquareAndABarAcrossIt() {
		// the bar's top edge, on which the walk starts, crosses the square twice; 100 + 2 * 5 * 2
		assertEquals(120.0, union_area(SQUARE, polygon(15, 6, -5, 6, -5, 4, 15, 4)), 1e-9);
	}

	@Test
	void unionOfASquareAndTwoLegsAcrossIt() {
		// two legs [2,4] and [6,8] from y = -5 to 20, joined above y = 15: each edge of the
		// square's bottom and top is crossed by several legs' edges. The outline leaves out the
		// hole [4,6]x[10,15]: 100 + 4 * 5 (below) + 6 * 10 (above)
		Area legs = polygon(2, -5, 4, -5, 4, 15, 6, 15, 6, -5, 8, -5, 8, 20, 2, 20);
		assertEquals(180.0, union_area(SQUARE, legs), 1e-9);
	}
}
