package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import plugin.rigid.Mesh;
import plugin.rigid.RasterMesh;
import telrorel.Tracer;

class ImageGroupTest {

	@Test
	void imageGroupContourMeshFillsItsInside() {
		// the closed contour ImageGroup.load_texture adds: the square (0, 0) - (90, 90)
		ImageGroup group = new ImageGroup("teddy.gif");
		ArrayList square = new ArrayList();
		square.add(new Vertex2D(0, 0));
		square.add(new Vertex2D(90, 0));
		square.add(new Vertex2D(90, 90));
		square.add(new Vertex2D(0, 90));
		Stroke contour = new Stroke(square, 1.0);
		contour.is_loop = true;
		// Added by hand, as load_texture would add it.
		group.addVisual(contour);

		// 16 cells at two faces each give 32.
		Mesh mesh = RasterMesh.create_mesh(group.getChains(), Rigid.UNIT_LENGTH);

		// the box -1 .. 91 gives 4 x 4 cells of 30, all covered: 12 crossed by the contour, 4 inside
		assertEquals(32, mesh.faces.size());
	}

	@Test
	void aBlankImageTracesToNoContour() {
		// every pixel is the background colour, so there is no outline to find
		BufferedImage blank = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);

		// TYPE_INT_RGB starts all black, so every pixel is alike.
		assertEquals(0, new Tracer(blank).getContour().size());
	}
}
