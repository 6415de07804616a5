/*
 * Paints filled regions of the current color into Main.record. Each brush shape first erases
 * strokes, then merges with overlapping areas of the same color and is cut out of overlapping
 * areas of other colors. paint handles a whole stroke at once, while start_painting followed by
 * painting calls paints it piece by piece. Both paths share the static record, view, radius and
 * prev_v fields inherited from Eraser.
 */
package board;

import java.util.ArrayList;

public class Painter extends Eraser
{
	public static void paint(Stroke stroke, double brush_size)
	{
		// An empty stroke paints nothing, and a single point paints one circle of brush_size
		// radius.
		if(stroke.number_of_points()==0) return;
		if(stroke.number_of_points()==1)
		{
			start_painting(stroke.firstPoint(), brush_size);
			return;
		}

		record = Main.record;
		view = Main.view;
		radius = brush_size;
		stroke = view.mouse_coords_to_world_coords(stroke);
		ArrayList fragment_areas = new ArrayList();

		// Each pair of neighbouring points becomes one thick segment polygon, so a stroke of n
		// points yields n-1 pieces that are unioned into one area.
		for(int i=0;i<stroke.number_of_points()-1;i++)
		{
			Vertex2D v0 = stroke.getPoint(i);
			Vertex2D v1 = stroke.getPoint(i+1);
			fragment_areas.add(get_wide_segment_polygon(v0, v1, radius));
		}

		Area combined_area = CSG4.union(fragment_areas);
		combined_area.color = DrawPanel.currentColor;
		painting_main(combined_area);
	}
	
	public static void painting_main(Area polygon)
	{
               
		erase_strokes(polygon);

		update_areas(polygon);
	}

	public static void update_areas(Area new_area)
	{
		// Copied before the loop so that areas of other colors are cut by the brush shape alone,
		// not by the union grown from same-colored areas.
		Area eraser_area = new_area.duplicate();
		
		Rectangle2D bbox = new_area.get_bbox();
		ArrayList areas = Main.record.getAreas();
		ArrayList deleted_areas = new ArrayList();
			ArrayList created_areas = new ArrayList();

			for(int i=0;i<areas.size();i++)
			{
				Area area = (Area)areas.get(i);

				if(!area.get_bbox().overlaps(bbox)) continue;

				if(area.color.equals(new_area.color))
				{
					Area union = CSG4.union(area, new_area);

					if(union != null)
					{
					deleted_areas.add(area);
							new_area = union;
						}
					}
				else
				{
					erase_area(area, eraser_area, deleted_areas, created_areas);
			}
		}

		created_areas.add(new_area);

		// remove_deleted_areas_from_the_visual_log
		Main.record.removeVisuals(deleted_areas);

		Main.record.addVisuals(created_areas);

		if(deleted_areas.size()>0)
		{
			erase_happend = true;
		}
	}


	/**
	 * Returns null when inner_loops is empty.
	 */
	public static Bridge find_shortest_bridge(Area area0, ArrayList inner_loops)
	{
		Bridge shortest_bridge = null;

		for(int i=0;i<inner_loops.size();i++)
		{
			Area area1 = (Area)inner_loops.get(i);
			Bridge bridge = find_shortest_bridge(area0, area1);
			if(shortest_bridge == null  ||  bridge.distance < shortest_bridge.distance)
				shortest_bridge = bridge;
		}

		return shortest_bridge;
	}
		

	/**
	 * Checks every vertex pair, so cost grows with the product of the two point counts. An empty
	 * loop yields indices 0 and 0 with distance Double.MAX_VALUE.
	 */
	public static Bridge find_shortest_bridge(Area area0, Area area1)
	{
		Bridge bridge = new Bridge(area0, area1, 0, 0, Double.MAX_VALUE);
		for(int i=0;i<area0.points.size();i++)
		{
			for(int j=0;j<area1.points.size();j++)
			{
				double distance = Vertex2D.distance(area0.getPoint(i), area1.getPoint(j));
				if(distance < bridge.distance)
				{
					bridge = new Bridge(area0, area1, i, j, distance);
				}
			}
		}

		return bridge;
	}
	
	/**
	 * Needs start_painting to have set view, radius and prev_v first.
	 */
	public static void painting(Vertex2D p)
	{
		Vertex2D v = view.mouse_coords_to_world_coords(p);
		Area polygon = get_wide_segment_polygon(prev_v, v, radius);
		polygon.color = DrawPanel.currentColor;
		painting_main(polygon);
		prev_v = v;
	}
	
	/**
	 * Splices each inner loop into the outer one at its closest vertex pair, taking the nearest
	 * loop first. For outer A,B,C and inner x,y,z bridged at B and z, the result is
	 * A,B,z,x,y,z,B,C. Both outer_loop's points and the inner_loops list are changed in place.
	 */
	public static Area add_inner_loops(Area outer_loop, ArrayList inner_loops)
	{
		while(inner_loops.size()>0)
		{
			Bridge bridge = find_shortest_bridge(outer_loop, inner_loops);
			Area inner_loop = bridge.area1;

			inner_loops.remove(inner_loop);

			ArrayList points = new ArrayList();

			for(int i=0;i<outer_loop.points.size();i++)
			{
				points.add(outer_loop.points.get(i));

				if(i == bridge.index0)
				{
					int j = bridge.index1;
					do
					{
						points.add(inner_loop.points.get(j));
						if(++j == inner_loop.points.size()) j=0;
					} while(j != bridge.index1);
					points.add(new Vertex2D((Vertex2D)inner_loop.points.get(bridge.index1)));
					points.add(new Vertex2D((Vertex2D)outer_loop.points.get(bridge.index0)));
				}
			}
			outer_loop.points = points;
		}
		return outer_loop;
	}

	public static void start_painting(Vertex2D p, double brush_size)
	{
		record = Main.record;
		view = Main.view;
		radius = brush_size;
		prev_v = view.mouse_coords_to_world_coords(p);
		Area polygon = get_circle_polygon(prev_v, radius);
		polygon.color = DrawPanel.currentColor;
		painting_main(polygon);
	}
}
