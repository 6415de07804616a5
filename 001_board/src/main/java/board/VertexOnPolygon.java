package board;

import java.util.Comparator;

class VertexOnPolygon implements Comparator{
  Vertex2D v; // vertex on polygon
  int index; // at which line segment the vertex is on the polygon
  double path_length; // distance of the vertex from starting at the first vertex of the polygon
  boolean is_entry_point;

  VertexOnPolygon(Vertex2D _v, int _index, double _path_length){
    v = _v;
    index = _index;
    path_length = _path_length;
  }
  VertexOnPolygon(){
  }
  /**
   * Orders by path_length only, so two vertices at the same distance compare equal even when they
   * differ; sorting keeps such ties in their input order.
   */
  public int compare(Object o1, Object o2){
    VertexOnPolygon vop1 = (VertexOnPolygon) o1;
    VertexOnPolygon vop2 = (VertexOnPolygon) o2;
    if (vop1.path_length < vop2.path_length) return -1;
    else if (vop1.path_length == vop2.path_length) return 0;
    else return 1;
  }
}
