/*
 * Represents a filled 2D region. Its outer loop of Vertex2D points comes from Chain, and its inner
 * chains act as holes. Constructors clean point lists with remove_duplicated_points and
 * trim_dangling, and set points to null when fewer than three points survive. Drawing is lazy:
 * generate_triangles builds single_loop (outer points, then each hole's points) and triangles as
 * index triples into it, and paint(GL) and generate_mesh call it while triangles is null. Once a
 * mesh exists, paint(GL) draws its faces instead, and move_relative and rotate move its vertices
 * along with the loops.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL;

import plugin.rigid.Face;
import plugin.rigid.Mesh;

import triangle.Triangle;

public class Area extends Chain implements Serializable
{
	/**
	 * Index triples (int[3]) into single_loop; null means not yet built, so paint(GL) and
	 * generate_mesh rebuild them.
	 */
	ArrayList triangles;
	public Color color = Color.red;
	/**
	 * Holes of the region as closed Chain objects; pick rejects points inside any of them, and the
	 * transforms move them with the outer loop.
	 */
	ArrayList inner_chains = new ArrayList();
	public static int type = 0;
	
	
	//each single loop corresponds to a concve polygon. doughnuts are made of concave polygons
	public ArrayList single_loop = null;
	
	/**
	 * Set by generate_mesh; while non-null, paint(GL) draws its faces, and move_relative and
	 * rotate shift its vertices too.
	 */
	public Mesh mesh;


	public boolean pick(Vertex2D v, double radius)
	{
		// A cheap bounding-box rejection runs before the full enclosure tests.
		if(!get_bbox().contains(v))
		{
			return false;
		}
		
		if(!enclose(v))
			return false;
		// A point inside the outer loop still misses the area if any hole encloses it.
		for(int i = 0; i<inner_chains.size(); i++)
		{
			Chain chain = (Chain)inner_chains.get(i);
			if(chain.enclose(v))
				return false;
		}
		return true;
	}	

	//in this case the reversed area is a duplicate
	public Area get_reversed()
	{
		// Only the outer loop is reversed; the result goes through the cleaning two-argument
		// constructor and has no inner chains.
		Area reversed_chain = new Area(Util.reverseVector(points), color);
		
		reversed_chain.duplicate_points();
		return reversed_chain;
	}
	

	//input is just many points that collectively represent the path of a 2D doughnut
	//this function adds line segments to the path to connect inner loops
	static Area reconstruct_Doughnut_Area_from_single_loop(ArrayList points, Color color)
	{
		//set the indexs
		for(int i = 0; i<points.size(); i++)
			((Vertex2D)points.get(i)).index = i;
		
		//initialize the next
		int[] next = new int[points.size()];
		// Every point starts linked to its successor, with the last linked back to the first,
		// forming one cycle.
		for(int i = 0; i<points.size()-1; i++)
			next[i] = i+1;
		next[points.size()-1] = 0;
		
		//search for extra bridges
		for(int i = 0; i<points.size()-1; i++)
		{
			Vertex2D v0 = (Vertex2D)points.get(i);
			Vertex2D v1 = (Vertex2D)points.get(i+1);
			// Edge (i,i+1) is a bridge when a later edge (j,j+1) covers the same two positions in
			// reverse; relinking i to j+1 and j to i+1 cuts both copies out. Example: with ten
			// points where edge 2-3 retraces edge 6-7, next[2]=7 and next[6]=3, and tracing then
			// yields loops 0,1,2,7,8,9 and 3,4,5,6.
			for(int j = i+3; j<points.size(); j++)
			{
				Vertex2D u0 = (Vertex2D)points.get(j);
				Vertex2D u1 = (Vertex2D)points.get(Util.mod(j+1, points.size()));
				if(Vertex2D.touch(v0, u1) && Vertex2D.touch(v1, u0))
				{
					next[i] = Util.mod(j+1, points.size());
					next[j] = Util.mod(i+1, points.size());
				}
			}
		}
		
		//trace loops;
		boolean[] consumed = new boolean[points.size()];
		ArrayList loops = new ArrayList();
		// Each point not yet reached by an earlier trace starts a new loop.
		for(int i = 0; i<points.size(); i++)
		{
			if(consumed[i] == true)
				continue;
			
			ArrayList loop = trace_loop(points, i, next, consumed);
			loops.add(loop);
		}
		
		//find the largest polygon
		double max = 0;
		ArrayList outer_loop = null;
		// The loop with the largest positive compute_area value becomes the outer boundary, and
		// every other loop becomes a hole. Because that value is signed by orientation, loops
		// wound the other way are never chosen.
		for(int i = 0; i<loops.size(); i++)
		{
			ArrayList loop = (ArrayList)loops.get(i);
			double area = compute_area(loop); 
			if(area > max)
			{
				max = area;
				outer_loop = loop;
			}
		}
		loops.remove(outer_loop);
		
		
		return new Area(outer_loop, loops, color);
	}

	
	public Area duplicate()
	{
		// The copy is rebuilt through the cleaning three-argument constructor, so triangles and
		// mesh are not carried over.
		ArrayList duplicated_inner_loops = new ArrayList();
		for(int i = 0; i<inner_chains.size(); i++)
		{
			Chain chain = (Chain)inner_chains.get(i);
			duplicated_inner_loops.add(Chain.duplicate_points(chain.points));
		}
		
		Area area = new Area(
			       Chain.duplicate_points(points), 
			       duplicated_inner_loops, 
			       color);
		return area;		
	}
	
	public Visual get_duplicated()
	{
		// With triangles null, the copy builds its own triangles on its first GL paint.
		Area area = duplicate();
		area.triangles = null;
		return area;
	}

	
	static Vertex2D getPoint(ArrayList points, int index)
	{
		// Passes the index through Util.mod, so neighbour lookups such as i-1 and i+1 in
		// trim_dangling land on the other end of the list.
		return (Vertex2D)points.get(Util.mod(index, points.size()));
	}

	public void load(BufferedReader in)throws IOException
	{
	
		// Each recognised tag line is followed by exactly one data line. Other lines, such as the
		// opening <area> written by save, are skipped, and </area> ends the read. Inner loops are
		// appended to any chains already present.
		while(true)
		{
			String line = in.readLine();
			if(line.startsWith("<path>"))
			{
				line = in.readLine();
				points = load_points(line);
			}
			else
			if(line.startsWith("<color>"))
			{
				line = in.readLine();
				color = Stroke.load_color(line);
			}
			else
			if(line.startsWith("<innerloop>"))
			{
				line = in.readLine();
				ArrayList points = load_points(line);
				inner_chains.add(new Chain(points, true));
			}
			else
			if(line.startsWith("</area>"))
			{
				return;
			}					
		}
	}
	
	
	public static boolean equivalent(Area area0, Area area1)
	{
		// Point counts must match, and get_most_distant_point_index must return -1 in both
		// directions; inner chains are not compared.
		if(area0.points.size() != area1.points.size())
			return false;
		
		
		int distant_index_a = area0.get_most_distant_point_index(area1);
		if(distant_index_a != -1)
			return false;
		int distant_index_b = area1.get_most_distant_point_index(area0);
		if(distant_index_b != -1)
			return false;
		
		return true;
	}
	
	
	public void save(BufferedWriter out)throws IOException
	{
		// Writes the layout load reads: each tag on its own line, followed by one data line, with
		// one innerloop block per hole.
		out.write("<area>"); out.newLine();
	
		out.write("<color>"); out.newLine();
		out.write(Stroke.save_color(color)); out.newLine();

		out.write("<path>"); out.newLine();
		out.write(save_points(points)); out.newLine();

		for(int i = 0; i<inner_chains.size(); i++)
		{
			out.write("<innerloop>"); out.newLine();
			Chain inner_chain = (Chain)inner_chains.get(i);
			out.write(save_points(inner_chain.points)); out.newLine();
		}

		out.write("</area>"); out.newLine();
	}


	public void transform(CoordMap map){}


	public void duplicate_points()
	{
		points = duplicate_points(points);
	}
	
	public ArrayList convert_Vertex2Ds_to_doubles(ArrayList points)
	{
		ArrayList converted_points = new ArrayList();
		for(int i = 0; i<points.size(); i++)
		{
			Vertex2D p = (Vertex2D)points.get(i);
			
			//shift the point slightly along the normal of its neighbours
			Vertex2D prev = (Vertex2D)points.get(Util.mod(i-1, points.size()));
			Vertex2D following = (Vertex2D)points.get(Util.mod(i+1, points.size()));
			// Pushes each point 0.1 along the perpendicular of the chord from its previous to its
			// next neighbour; e.g. neighbours (0,0) and (2,0) give a chord along x, so the point
			// moves 0.1 in y. The output keeps the input's order and count.
			Vector2D vec = Vector2D.rotate90(new Vector2D(prev, following));
			vec.normalize();
			vec.multiply(-0.1);
			p = Vertex2D.translate(p, vec);
			
			double[] xy = new double[]{p.x, p.y};
			converted_points.add(xy);
		}
		return converted_points;
	}
	
	
	int find_closest_point_index(double[] p)
	{
		Vertex2D u = new Vertex2D(p[0], p[1]);
		return find_closest_point_index(u);
	}
	
	int find_closest_point_index(Vertex2D u)
	{
		// Linear scan; on ties the earlier index wins, and an empty list returns 0.
		double min = Double.MAX_VALUE;
		int closest = 0;
		for(int i = 0; i<points.size(); i++)
		{
			Vertex2D v = (Vertex2D)points.get(i);
			
			double d = Vertex2D.distance(v, u);

			if(d<min)
			{
				closest = i;
				min = d;
			}
		}
		return closest;
	}
	

	
	public void move_relative(double dx, double dy)
	{
		super.move_relative(dx, dy);
		for(int i = 0; i<inner_chains.size(); i++)
		{
			Chain chain = (Chain)inner_chains.get(i);
			chain.move_relative(dx, dy);
		}
		// Moves mesh vertices in place so the mesh stays aligned with the loops; null entries are
		// skipped.
		if(mesh!= null)
		{
			for(int i = 0; i<mesh.vertices.size(); i++)
			{
				Vertex2D p = (Vertex2D)mesh.vertices.get(i);
				if(p == null)
					continue;
				p.x += dx;
				p.y+=dy;
			}
		}
	}
	
	public Rectangle2D compute_bbox()
	{
		return compute_bbox(points);
	}


	// Constructors 
    
	//deep-copy area
	Area(Area area)
	{
		// Copies the point lists without the duplicate and dangling cleanup the other constructors
		// apply; triangles, single_loop and mesh stay unset.
		ArrayList outer_loop = duplicate_points(area.points);

		ArrayList inner_loops = new ArrayList();
		for(int i = 0; i<area.inner_chains.size(); i++)
			inner_loops.add(duplicate_points(((Chain)area.inner_chains.get(i)).points));
		
		this.is_loop = true;
		this.color = area.color;
		this.points = outer_loop;
		this.inner_chains = new ArrayList();
		for(int i = 0; i<inner_loops.size(); i++)
			this.inner_chains.add(new Chain((ArrayList)inner_loops.get(i), true));

	}
	
    Area(ArrayList _points, ArrayList _inner_loops, Color color)
    {
    		final boolean DEBUG = false; 
			 
    		// The outer loop is cleaned first. Holes are examined only if at least three outer
    		// points survive; otherwise points becomes null and inner_chains keeps its empty
    		// initial list.
    		is_loop = true;
		points = _points;
		this.color = color;

		
		if(DEBUG)
			System.out.println("hello 1");
		remove_duplicated_points();
		

		if(DEBUG)
			System.out.println("hello 2");
		
		trim_dangling();

		if(DEBUG)
			System.out.println("hello 3");

		if(points != null && points.size() >= 3)
		{
			if(DEBUG)
				System.out.println("hello 4");

			inner_chains = new ArrayList();
			for(int i = 0; i<_inner_loops.size(); i++)
			{

				if(DEBUG)
					System.out.println("hello 5");
				Chain chain = new Chain((ArrayList)_inner_loops.get(i), true);
				
				if(DEBUG)
					System.out.println("hello 6");
				chain.remove_duplicated_points();
				
				if(DEBUG)
					System.out.println("hello 7");
				chain.points = trim_dangling(chain.points);
				
				if(DEBUG)
					System.out.println("hello 8");
				// A hole is kept only if three or more of its points survive the same cleanup.
				if(chain.points != null && chain.number_of_points()>= 3)
				{
					 inner_chains.add(chain);
				}
				else
				{
					System.out.println("invalid inner_loop");
				}
			}
			
			if(DEBUG)
				System.out.println("hello 9");
		}
		else
		{
			System.out.println("degenerated Area");
			points = null;
		}
    }

	Area()
	{
		is_loop = true;
	}

    Area(ArrayList _points, Color color)
    {
		is_loop = true;
		points = _points;
		this.color = color;
		
		// Fewer than three input points cannot form an area, so points is nulled before any
		// cleanup.
		if(points.size() < 3)
		{
			System.out.println("degenerated Area");
			points = null;
			return;
		}
		

		// Repeats both cleanups until the point count stops changing, because removing a duplicate
		// can expose a new spike and trimming a spike can leave new adjacent duplicates.
		while(true)
		{
			int n = points.size();
			remove_duplicated_points();
			trim_dangling();
			if(points == null || n == points.size())
				break;
		}
		if(points == null || points.size() < 3)
		{
			System.out.println("degenerated Area 2");
			points = null;
			return;
		}
    }
    


    public void rotate(double angle, Vertex2D center)
    {
		super.rotate(angle, center);
		for(int i = 0; i<inner_chains.size(); i++)
		{
			Chain chain = (Chain)inner_chains.get(i);
			chain.rotate(angle, center);
		}
		
		if(mesh != null)
		{
			for(int i = 0; i<mesh.vertices.size(); i++)
			{
				Vertex2D p = (Vertex2D)mesh.vertices.get(i);
				if(p == null)
					continue;
				// Moves each mesh vertex to center plus its offset from center rotated by angle,
				// the same rotation the loops get.
				p.warp(Vertex2D.translate(center, Vector2D.rotate(new Vector2D(center, p), angle)));
			}
		}
    }

	public int get_common_vertex(int[] edge0, int[] edge1)
	{
		// Returns edge0[0] if edge1 contains it, and edge0[1] otherwise; e.g. {3,5} and {5,9} give
		// 5.
		if((edge0[0] == edge1[0]) || (edge0[0] == edge1[1]))
			return edge0[0];
		return edge0[1];
	}
    
    public void paint(GL gl, CoordMap view, boolean debug)
    {
		// generate_triangles also rebuilds single_loop, the list the index triples below refer
		// into.
		if(triangles == null)
		{
		    generate_triangles();
		}
		
		// AWT channels run from 0 to 255, while glColor3d expects 0 to 1.
		gl.glColor3d((double)color.getRed()/255, (double)color.getGreen()/255, (double)color.getBlue()/255);
	
		if(mesh != null)
		{
			paint_mesh(gl, view, debug);
			return;
		}
		
		if(debug)
		{
			// In debug mode each triangle's three edges are drawn as line pairs instead of a fill.
			gl.glBegin(gl.GL_LINES);
			for(int i = 0; i<triangles.size(); i++)
			{
				int[] triangle = (int[])triangles.get(i);
				for(int j = 0; j<3; j++)
				{
					Vertex2D u = view.world_coords_to_screen_coords((Vertex2D)single_loop.get(triangle[j]));
					Vertex2D v = view.world_coords_to_screen_coords(
						(Vertex2D)single_loop.get(triangle[Util.mod(j+1, 3)]));
					gl.glVertex2d(u.x, u.y);
					gl.glVertex2d(v.x, v.y);
				}
			}
			gl.glEnd();
			return;
		}

		for(int i = 0; i<triangles.size(); i++)
		{
			//paint triangles
			int[] triangle = (int[])triangles.get(i);
			gl.glBegin(gl.GL_POLYGON);			
			for(int j = 0; j<3; j++)
			{
				Vertex2D p = (Vertex2D)single_loop.get(triangle[j]);
				Vertex2D v = view.world_coords_to_screen_coords(p);
				gl.glVertex2d(v.x, v.y);
			}
			gl.glEnd();
		}
    }

	public void paint(Graphics g, CoordMap map)
	{
		// Reuses single_loop if it is already set; otherwise it builds one with get_single_loop.
		if(single_loop == null)
			single_loop = get_single_loop();
		
		ArrayList screen_points = new ArrayList();
		for(int i = 0; i<single_loop.size(); i++)
		{
			Vertex2D v = map.world_coords_to_screen_coords((Vertex2D)single_loop.get(i));
			screen_points.add(v);
		}
		g.setColor(color);
	    java.awt.Polygon polygon = new java.awt.Polygon();
	    // The loop stops one short, so the last entry of single_loop is not added to the polygon.
	    for (int i=0;i<screen_points.size()-1;i++)
	    {
	    		Vertex2D p = (Vertex2D)screen_points.get(i);
	    		polygon.addPoint((int)p.x, (int)p.y);
	    }	    
	    g.fillPolygon(polygon);
	}
	
    public void set_position_and_scale(Visual _area)
    {
		Area area = (Area)_area;
		// The argument must be an Area; after its point positions are copied, the cached bounding
		// box is marked stale.
		set_point_locations(area);
		request_bbox_update();
    }


    //trace point chains
    static ArrayList trace_loop(ArrayList points, int start_index, int[] next, boolean[] consumed)
    {
    		// Follows next from start_index until it comes back there, marking each visited index
    		// consumed; next must contain a cycle through start_index.
    		int index = start_index;
		ArrayList loop = new ArrayList();
    		do
		{
    			loop.add(points.get(index));
    			consumed[index] = true;
			index = next[index];
    		}while(index != start_index);
		return loop;
    }




    
	public void __generate_triangles()
	{
		triangles = Triangulation5.triangulate(points);	
		

		// Triangulates the joined loop, so the returned indices refer into single_loop, the list
		// paint reads.
		single_loop = get_single_loop();
		triangles = Triangulation5.triangulate(single_loop);
	}


	//using the Triangle343C2Java code
	public void generate_triangles()
	{
	
		//prepare single loop
		//in the doughnut case, make sure in the triangulate_polygon_with_holes, that the triangles themselves are not inside the holes. 

		//first let it hang off a little bit
		
		single_loop = new ArrayList();
		// Each boundary point is interpolated towards the midpoint of its two neighbours with
		// weight 0.1 and then offset by convert_Vertex2Ds_to_doubles; holes get only the offset.
		ArrayList smoothed_points = new ArrayList();
		for(int i = 0; i<points.size(); i++)
		{
			Vertex2D v0 = (Vertex2D)points.get(Util.mod(i-1, points.size()));
			Vertex2D v1 = (Vertex2D)points.get(Util.mod(i, points.size()));
			Vertex2D v2 = (Vertex2D)points.get(Util.mod(i+1, points.size()));
			smoothed_points.add(Vertex2D.interpolate(v1, Vertex2D.mid_point(v0, v2), 0.1));
		}
		ArrayList boundary = convert_Vertex2Ds_to_doubles(smoothed_points);
		

		// Lists outer points first and then each hole's points in inner_chains order, the same
		// order boundary and holes reach Triangle, so its vertex indices index single_loop.
		single_loop.addAll(points);		
		ArrayList holes = new ArrayList();
		for(int i = 0; i<inner_chains.size(); i++)
		{
			ArrayList _points =((Chain)inner_chains.get(i)).points;
			holes.add(convert_Vertex2Ds_to_doubles(_points));
			single_loop.addAll(_points);
		}

		triangles = Triangle.triangulate_polygon_with_holes(boundary, holes);
		
		// Maps each single_loop index to the hole it came from; outer-loop indices stay null.
		Chain[] single_loop_index_to_inner_chain = new Chain[single_loop.size()];
		int index = points.size();
		for(int i = 0; i<inner_chains.size(); i++)
		{
			Chain chain = (Chain)inner_chains.get(i);
			for(int j = 0; j < chain.number_of_points(); j++)
			{
				single_loop_index_to_inner_chain[index++] = chain;
			}
		}
		
		ArrayList new_triangles = new ArrayList();
		for(int i = 0; i<triangles.size(); i++)
		{
			int[] tri = (int[])triangles.get(i);
			// Indices past the end of single_loop have no point here, so those triangles are
			// skipped.
			if((tri[0] >= single_loop.size())||
			   (tri[1] >= single_loop.size())||
			   (tri[2] >= single_loop.size()))
			{
				System.out.println("error in Area.generate_triangles()");
				continue;
			}
			Chain chain = single_loop_index_to_inner_chain[tri[0]];
			// Triangles that touch the outer loop or span more than one chain are kept without
			// further checks.
			if(!((chain != null) && chain == single_loop_index_to_inner_chain[tri[1]] && 
				chain == single_loop_index_to_inner_chain[tri[2]]))
			{
				new_triangles.add(tri);
				continue;
			}
			
			
			//all three corners lie on the same inner chain:
			//do not add the triangle if its center is inside that inner chain
			Vertex2D v0 = (Vertex2D)single_loop.get(tri[0]);
			Vertex2D v1 = (Vertex2D)single_loop.get(tri[1]);
			Vertex2D v2 = (Vertex2D)single_loop.get(tri[2]);
			Vertex2D v = new Vertex2D((v0.x+v1.x+v2.x)/3, (v0.y+v1.y+v2.y)/3);
			// A triangle whose corners all lie on one hole is dropped when its centroid is inside
			// that hole; e.g. for a hole at indices 10 to 13, triangle (10,11,12) with an inside
			// centroid is discarded.
			if(!chain.enclose(v))
			{
				new_triangles.add(tri);
			}
			
		}
		
		triangles = new_triangles;
	}
	
	
	//deep-copy new object
	public Visual get_scaled_and_rotated(Vertex2D center, double scale, double angle)
	{

		// The result goes through the cleaning two-argument constructor and has no inner chains.
		ArrayList new_points = get_scaled_and_rotated_points(points, center, scale, angle);
		return new Area(new_points, color);
	}

	
    	//simple algoritm works for convex and concave polygons
    	static double compute_area(ArrayList points)
    	{
    		// Sums cross products of consecutive points without halving, so the result is twice
    		// compute_area() for the same points; its sign follows orientation.
    		double area = 0;
    		for(int i = 0; i<points.size(); i++)
    		{
    			Vertex2D v0 = (Vertex2D)points.get(i);
    			Vertex2D v1 = (Vertex2D)points.get(Util.mod(i+1, points.size()));
    			area += Vector2D.cross_product(v0, v1);
		}
    		return area;
	}
    
	double compute_area()
	{
		// Halves the same cross-product sum the static compute_area uses.
		double total = 0;
		for(int i = 0; i<points.size(); i++)
		{
			Vertex2D p = getPoint(i);
			Vertex2D q = getPoint(i+1);
			total += Vector2D.cross_product(p, q);
		}
		return total/2;
	}
	
	public void trim_dangling(){points = trim_dangling(points);}
	
	//[,,,a,b,c,,,]. when a and c touch, b is dangling and we remove a and b.
	//we guarantee to remove only one of the overlapped points
	public static ArrayList trim_dangling(ArrayList points)
	{
		// First pass: when the neighbours of point i touch, i is the tip of a spike that doubles
		// back. The tip and one touching neighbour are removed, and the new point i is rechecked.
		// Example: [p,a,b,c,q] with a touching c at i=2 removes a and b, leaving [p,c,q] with i=1.
		int i = 0;
		
		while(true)
		{
			if(i>=points.size())
				break;
			Vertex2D v0 = getPoint(points, i-1);
			Vertex2D v2 = getPoint(points, i+1);
			Vertex2D v1 = getPoint(points, i);
			while(Vertex2D.touch(v0, v2))
			{
				// At the ends the wrapped neighbour is removed by position. At either end the last
				// and first points go, and at the last index i is reset to the new last index.
				if(i == 0)
				{
					points.remove(points.size()-1);
					points.remove(0);
				}
				else
				if(i == points.size()-1)
				{
					points.remove(points.size()-1);
					points.remove(0);
					i = points.size()-1;
				}
				else
				{
					points.remove(Util.mod(i-1, points.size()));
					points.remove(Util.mod(i-1, points.size()));
					i--;
				}
				
				if(points.size() == 0)
				{
					return null;
				}
				v0 = getPoint(points, i-1);
				v2 = getPoint(points, i+1);
				v1 = getPoint(points, i);
				
				// Fewer than three points cannot close a loop, so null is returned.
				if(points.size()<3)
				{
					System.out.println("degenerated area");
					points = null;
					return points;
				}
			}

			i++;
		}
		
		
		//(a, b, c), when a and c lie in the same direction seen from b, remove b
		for(int k = 0; k<points.size(); k++)
		{
			// Second pass: removes a point whose two neighbours lie in the same direction from it,
			// tested as |sin| below 0.001 with a non-negative dot product. Example: v1=(0,0),
			// v0=(1,0), v2=(2,0) gives parallel vectors with dot 2, so v1 goes; a point mid-way
			// along a straight run has a negative dot and stays.
			Vertex2D v0 = getPoint(points, k-1);
			Vertex2D v1 = getPoint(points, k);
			Vertex2D v2 = getPoint(points, k+1);
			
			Vector2D vec10 = new Vector2D(v1, v0);
			Vector2D vec12 = new Vector2D(v1, v2);
			if(Math.abs(Vector2D.sin(vec10, vec12)) < 0.001 &&
			Vector2D.dot_product(vec10, vec12) >= 0)
			{
			    	points.remove(k);
			    	// Steps back so the point that slid into index k is tested too.
			    	k--;
			}
			
			if(points.size() == 0)
			{
				System.out.println("disappear in trim dangline");
				return null;
			}
		}
		
		return points;
	}
	
	ArrayList get_single_loop()
	{
		return get_single_loop(points, inner_chains);
	}
	
	static ArrayList get_single_loop(ArrayList points, ArrayList inner_chains)
	{
		//construct the loop
		ArrayList loops = new ArrayList();
		// Outer loop first, then the holes in inner_chains order.
		loops.add(points);
		for(int i = 0; i<inner_chains.size(); i++)
		{
			loops.add(((Chain)inner_chains.get(i)).points);
		}
		return Doughnut.visit_all_loops(loops);
	}
	

	public void generate_mesh()
	{
		// The mesh is built over single_loop and the triangle indices, so those are generated
		// first if missing.
		if(triangles == null)
			generate_triangles();
		mesh = new Mesh(single_loop, triangles, 30.0);
	}


	void paint_mesh(GL gl, CoordMap view, boolean debug)
	{
		// Each vertex's depth is used as z; debug mode draws face edges instead of filled faces.
		if(!debug)
		{
			for(int i = 0; i<mesh.faces.size(); i++)
			{
				Face face = (Face)mesh.faces.get(i);
				gl.glBegin(gl.GL_POLYGON);			
				for(int j = 0; j<3; j++)
				{
					Vertex2D p = face.get_vertex(j);
					Vertex2D v = view.world_coords_to_screen_coords(p);
					gl.glVertex3d(v.x, v.y, p.depth);
				}
				gl.glEnd();					
			}
			return;
		}
		
		for(int i = 0; i<mesh.faces.size(); i++)
		{
			Face face = (Face)mesh.faces.get(i);
			gl.glBegin(gl.GL_LINES);			
			for(int j = 0; j<3; j++)
			{
				Vertex2D p = face.get_vertex(j);
				Vertex2D v = view.world_coords_to_screen_coords(p);
				gl.glVertex3d(v.x, v.y, p.depth);
				p = face.get_vertex((j+1) % 3);
				v = view.world_coords_to_screen_coords(p);
				gl.glVertex3d(v.x, v.y, p.depth);
			}
			gl.glEnd();					
		}
	}
}
