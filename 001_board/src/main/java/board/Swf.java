/*
 * Exports the record's areas and strokes as a single-frame SWF file. Every area and then every
 * stroke becomes a Path, the user may reduce the paths in a PathReductionControl dialog, and each
 * path is written as its own shape: areas filled in their color, strokes as black lines as wide as
 * their diameter. Coordinates are shifted to the drawing's bounding box and multiplied by scale,
 * giving twips.
 */
package board;

import com.anotherbigidea.flash.interfaces.SWFShape;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.structs.Color;
import com.anotherbigidea.flash.structs.Matrix;
import com.anotherbigidea.flash.structs.Rect;
import com.anotherbigidea.flash.writers.SWFWriter;
import com.anotherbigidea.flash.writers.TagWriter;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

public class Swf{
  public static String FILENAME = "out.swf";

  /**
   * World units times this give twips (1/20 pixel), so one unit is 5 pixels.
   */
  static double scale = 100.0;
  static double threshold = 5.0;

  /**
   * Returns null instead of throwing for an index out of range.
   */
  static Vertex2D get(ArrayList points, int i){
    if(i<0 || i>= points.size()) return null;
    return (Vertex2D)points.get(i);
  }

  static void set_path(SWFShape shape, Path path, double scale, Vertex2D offset) throws IOException{
    Vertex2D p = path.start_point;
    // Only the move is absolute, relative to offset; each line and curve after it is a delta from
    // the previous point, as SWF edge records are.
    shape.move((int)(scale * (p.x - offset.x)),(int)(scale * (p.y - offset.y)));
    Vertex2D prev_p = p;
    for(int i=0;i<path.size();i++){
      if(path.get_type(i) == 0){
	p = path.get_next_point(i);
	shape.line((int)(scale * (p.x - prev_p.x)),(int)(scale * (p.y- prev_p.y)));
      }else{
	// A quadratic curve: the first delta reaches the control point, the second goes from it to the
	// end.
	Vertex2D cp = path.get_control_point(i);
	p = path.get_next_point(i);
	shape.curve((int)(scale * (cp.x- prev_p.x)),(int)(scale * (cp.y- prev_p.y)),
		    (int)(scale * (p.x- cp.x)),(int)(scale * (p.y- cp.y)));
      }
      prev_p = p;
    }
  }

  public static void store(Record record){
    // Chainの取得．
    ArrayList chains = new ArrayList();
    ArrayList areas = record.getAreas();
    for(int i=0;i<areas.size();i++){
      Area area = (Area)areas.get(i);
      chains.add(area);
    }

    ArrayList curves = record.getStrokes();
    for(int i=0;i<curves.size();i++){
      Stroke curve = (Stroke)curves.get(i);
      chains.add(curve);
    }
    // Pathの生成．
    ArrayList pathes = new ArrayList();
    for(int i=0;i<chains.size();i++){
      Chain chain = (Chain)chains.get(i);
      Path path = Path.generate_path(chain, threshold);
      pathes.add(path);
    }

    PathReductionControl prc = new PathReductionControl(pathes, Main.parentFrame);
    prc.show();
    // Cancelling the dialog writes no file.
    if(prc.cancelled) return;
    pathes = prc.pathes;

    try{
      SWFWriter writer = new SWFWriter(FILENAME);
      SWFTagTypes swf = new TagWriter(writer);
      // The box gives both the shape offset and the header's frame size in twips; the header also
      // sets version 5 and 12 frames per second.
      Rectangle bbox = get_bbox(record);
      System.out.println(""+bbox);

      // 枠を設定する．
      swf.header( 5,
		  -1, (int) (bbox.width * scale),
		  (int) (bbox.height * scale), 12, -1);
      swf.tagSetBackgroundColor( new Color(255,255,255));
      // Shape ids start at 1 and each shape is placed at depth equal to its id, so strokes are
      // drawn over areas.
      int n = 1;
      for(int i=0;i<areas.size ();i++){
	Area area = (Area)areas.get(i);
	add_shape(area, (Path)pathes.get(i), swf, n++, bbox);
      }

    for(int i=0;i<curves.size ()
	  ;i++){
	Stroke curve = (Stroke)curves.get(i);
	add_shape(curve, (Path)pathes.get(areas.size() + i), swf, n++, bbox);
      }
  swf.tagShowFrame();
  swf.tagEnd();
    }catch(IOException e){
      System.out.println(""+e);
      new MessageDialog(Main.parentFrame, ""+e);
    }
  }

  /**
   * Strokes widen the box by their radius so line widths fit. Width and height add 1 after
   * truncation: x0 = 2.7, x1 = 10.2 gives x 2 and width 8.
   */
  static Rectangle get_bbox(Record record){
    BBox bbox = new BBox();
    ArrayList areas = record.getAreas();
    for(int i=0;i<areas.size();i++){
      Area area = (Area)areas.get(i);
      get_bbox_sub(bbox, area.points, 0);
    }

    ArrayList curves = record.getStrokes();
    for(int i=0;i<curves.size();i++){
      Stroke curve = (Stroke)curves.get(i);
      get_bbox_sub(bbox, curve.points, curve.radius);
    }

   return new Rectangle((int)bbox.x0, (int)bbox.y0,
                        (int)(bbox.x1-bbox.x0+1), (int)(bbox.y1-bbox.y0+1));
  }

  /**
   * Control point of a quadratic from p to q: the tangent at p runs along pp→q, at q along p→qq,
   * and the control point is where the two tangent lines meet. At an end with no outer neighbour,
   * the missing tangent is the other one flipped with the perpendicular of pq.
   */
  public static Vertex2D get_control_point(Vertex2D pp, Vertex2D p,
					   Vertex2D q , Vertex2D qq){
    Vector2D p_vec;
    Vector2D q_vec;

    if(pp == null){
      q_vec = new Vector2D(p, qq);
      Vector2D pq = new Vector2D(p,q);
      p_vec = Vector2D.flip(q_vec, Vector2D.rotate90( pq));
    }else if(qq == null){
      p_vec = new Vector2D(pp,q);
      Vector2D pq = new Vector2D(p,q);
      q_vec = Vector2D.flip(p_vec, Vector2D.rotate90( pq));
    }else{
      p_vec = new Vector2D(pp,q);
      q_vec = new Vector2D(p,qq);
    }
    Vertex2D control= Line2D.cross_point( new Line2D(p , p_vec), new Line2D(q, q_vec));
    return control;
  }

  static void get_bbox_sub(BBox bbox, ArrayList points, double radius){
    for(int i=0;i<points.size();i++){
      Vertex2D point = (Vertex2D)points.get(i);
      if(bbox.x0 > point.x - radius) bbox.x0 = point.x - radius;
      if(bbox.y0 > point.y - radius) bbox.y0 = point.y - radius;
      if(bbox.x1 < point.x + radius) bbox.x1 = point.x + radius;
      if(bbox.y1 < point.y + radius) bbox.y1 = point.y + radius;
    }
  }

  static void add_shape(Object chain, Path path, SWFTagTypes swf, int n, Rectangle bbox)
    throws IOException{
    // Every shape's bounds are the whole scaled drawing, since paths are offset by the box's
    // corner.
    Rect outline = new Rect( 0, 0, (int)(bbox.width * scale), (int)(bbox.height * scale));
    SWFShape shape = swf.tagDefineShape(n, outline);

    if(chain instanceof Area){
            Area area = (Area)chain;
      shape.defineFillStyle( new Color(area.color.getRed(), area.color.getGreen(),
                                       area.color.getBlue()));
      shape.setFillStyle1(1);
    }else{
      Stroke stroke = (Stroke)chain;
      // SWF line width is the full width, so the radius is doubled.
      shape.defineLineStyle((int)(stroke.radius * 2.0 * scale), new Color(0,0,0));
      shape.setLineStyle(1);
    }
    set_path(shape, path, scale, new Vertex2D(bbox.x, bbox.y));

    shape.done();
    // Identity matrix, as path coordinates already hold the position.
    swf.tagPlaceObject(n, n, new Matrix(), null);
  }

  static void
    generate_path_old(SWFShape shape, ArrayList points, double scale,
		      Vertex2D offset) throws IOException{
    // Writes only the initial move to the first point; no edges follow.
    Vertex2D p = (Vertex2D)points.get(0);

    shape.move((int)(scale * (p.x - offset.x)),(int)(scale * (p.y - offset.y)));
    Vertex2D prev_p = p;
  }
}
