package garrevia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Headless tests of the mesher and of the Advance canvas.
 */
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MeshTest {

  /**
   * Points are kept in the order given, and the first is not repeated at the end.
   */
  static ArrayList ring(double[]... pts) {
    ArrayList l = new ArrayList();
    for (double[] p : pts) l.add(p);
    return l;
  }

  /** Sum of the signed areas of the triangles of a makeMesh result. */
  static double area(ArrayList mesh) {
    // Index 0 of the result holds the vertices as double[2], index 2 the triangles as int[3]
    // indices into them.
    List v = (List) mesh.get(0);
    double s = 0;
    for (Object o : (List) mesh.get(2)) {
      int[] t = (int[]) o;
      double[] a = (double[]) v.get(t[0]), b = (double[]) v.get(t[1]), c = (double[]) v.get(t[2]);
      // Half the cross product is positive for a counterclockwise triangle, so a flipped triangle
      // lowers the sum instead of adding to it. For (0,0),(1,0),(0,1): (1*1 - 0*0)/2 = 0.5.
      s += ((b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0])) / 2;
    }
    return s;
  }

  @Test
  void counterclockwiseLShapeIsMeshedInside() {
    // 100x100 square without its 90x90 upper right part: 10000 - 8100 = 1900.
    ArrayList l = ring(new double[]{0, 0}, new double[]{100, 0}, new double[]{100, 10},
        new double[]{10, 10}, new double[]{10, 100}, new double[]{0, 100});
    assertEquals(1900, area(Triangulator.makeMesh(l)), 1e-9);
  }

  @Test
  void squareHoleIsLeftEmpty() {
    // 30x30 square without the 10x10 hole: 900 - 100 = 800.
    ArrayList holes = new ArrayList();
    holes.add(ring(new double[]{10, 10}, new double[]{20, 10}, new double[]{20, 20}, new double[]{10, 20}));
    ArrayList sq = ring(new double[]{0, 0}, new double[]{30, 0}, new double[]{30, 30}, new double[]{0, 30});
    assertEquals(800, area(Triangulator.makeMesh(sq, holes, 25, 600)), 1e-9);
  }

  @Test
  void conformingRescansEveryBoundaryEdge() {
    // The corner (0,10) is obtuse, so the edge (0,0)-(10,20) is split; the new point then
    // encroaches (0,10)-(0,0), the first boundary edge, which the rescan has to reach.
    Mypoint[] p = {new Mypoint(0, 10), new Mypoint(0, 0), new Mypoint(10, 20)};
    Edge[] e = {new Edge(0, 1, true, true), new Edge(1, 2, true, true), new Edge(2, 0, true, true)};
    DrawDelaunay dd = new DrawDelaunay();
    // DataBox and DrawDelaunay.db are static, so this state stays in place for later tests in the
    // same run.
    DrawDelaunay.db = new DataBox(3, p, 3, e);
    // The steps run one after another, and the encroachment check comes last so it sees the edges
    // as conformed.
    dd.cleanup(null);
    dd.DelaunayPSLGVertices(null);
    dd.InsertPSLGSegments(null);
    dd.RemoveOutboundTriangle(null);
    dd.TakeCareOfTheEncroachedEdges(null);
    // Only the first bequantity entries of be are live boundary edge indices.
    for (int i = 0; i < DataBox.bequantity; i++) {
      int j = DataBox.be[i];
      assertFalse(dd.EncroachedByOppositePoint(j, new int[]{DataBox.e[j].point(0), DataBox.e[j].point(1)}));
    }
  }

  @Test
  void boundaryListKeepsEveryBoundaryEdge() {
    // Two inner edges inside the hole leave with its triangles, in one removal.
    Mypoint[] p = {new Mypoint(0, 0), new Mypoint(30, 0), new Mypoint(30, 30), new Mypoint(0, 30),
        new Mypoint(10, 10), new Mypoint(10, 20), new Mypoint(20, 20), new Mypoint(20, 10), new Mypoint(15, 12)};
    Edge[] e = {new Edge(0, 1, true, true), new Edge(1, 2, true, true), new Edge(2, 3, true, true),
        new Edge(3, 0, true, true), new Edge(4, 5, true, true), new Edge(5, 6, true, true),
        new Edge(6, 7, true, true), new Edge(7, 4, true, true), new Edge(4, 8, false, true), new Edge(8, 6, false, true)};
    // Vertex 8 at (15,12) lies inside the hole (10,10)-(20,20), so edges 8 and 9 through it lie
    // inside too.
    DrawDelaunay.db = new DataBox(9, p, 10, e);
    DrawDelaunay.Action = true;
    DrawDelaunay.help = false;
    new DrawDelaunay().paint(null);
    // Sorted because the list order need not follow edge index. The expected array is every edge
    // still flagged Boundary, in index order.
    int[] listed = Arrays.copyOf(DataBox.be, DataBox.bequantity);
    Arrays.sort(listed);
    assertArrayEquals(IntStream.range(0, DataBox.edgequantity).filter(j -> DataBox.e[j].Boundary()).toArray(), listed);
  }

  @Test
  void onCircleIsOnlyTheCircle() {
    // The circle through these has centre (1,1) and passes through (2,2).
    Mypoint a = new Mypoint(0, 0), b = new Mypoint(2, 0), c = new Mypoint(0, 2);
    // The radius is sqrt(2), and (2,2) is sqrt(2) from (1,1).
    assertTrue(ToolBox.OnCircle(a, b, c, new Mypoint(2, 2)));
    // The centre is at distance 0, inside the circle and not on it.
    assertFalse(ToolBox.OnCircle(a, b, c, new Mypoint(1, 1)));
  }

  @Test
  void addPointInEmptySpaceRecordsNoAttribute() {
    showme.dps = new DrawPS();
    // The count is zeroed before cleanup and the two points are set after it, so the canvas holds
    // only these two.
    DrawPS.pointquantity = 0;
    showme.dps.cleanup();
    DrawPS.p[0] = new Mypoint(40, 40);
    DrawPS.p[1] = new Mypoint(280, 40);
    DrawPS.pointquantity = 2;
    Advance av = new Advance();
    // What the Add Point button of AdvanceW sets.
    av.pauseinput = false;
    Advance.addpoint = true;
    Advance.status = -1;
    // Screen (160,160) is world (160,160), far from both points.
    av.mouseDown(null, 160, 160);
    assertEquals(3, DrawPS.pointquantity);
    // The click adds a point, but AQ must stay 0 because no load or support is recorded.
    assertEquals(0, DrawPS.AQ);
  }
}
