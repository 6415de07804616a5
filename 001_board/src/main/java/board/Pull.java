/*
 * Deforms a picked chain while the mouse drags one of its points. start_pulling picks the chain
 * under the mouse, and the constructor keeps a duplicate of that chain as the undeformed
 * reference. Each pulling call measures the drag from the start point and widens the affected span
 * index0..index1 around the picked vertex as the drag grows. It then recompiles RigidCurve and
 * ScaleAdjust on that span, moves the picked vertex, and updates both solvers and the coupled
 * chains. Pins in the static locked_vertices list are shared by every Pull, bound the span, and
 * are toggled by add_or_remove_locked_vertex.
 */
package board;

import java.util.ArrayList;

import javax.media.opengl.GL;

public class Pull{
	
	/**
	 * Multiplies the drag length into the arc length covered on each side of the picked vertex, so
	 * a drag of 10 reaches 20 along the stroke each way.
	 */
	public static double SCOPE_SCALE=2;
    /**
     * Holds VertexOnChain pins, matched by chain identity and vertex index.
     */
    static ArrayList locked_vertices=new ArrayList();
	static Record record;
	static View view;
	int index,index0,index1;
	Coupling coupling=new Coupling();
	RigidCurve rigid;
	LaplacianEdit laplacianEdit;
	ScaleAdjust scaleAdjust;
	Chain original_stroke;
	Vertex2D start_v;
	Chain stroke;
	double max_pull_length;

	/**
	 * Draws a black disc of radius 10 with a green disc of radius 6 on top; the depth field of the
	 * given vertex is left at 1 afterwards.
	 */
	public static void draw_pin(GL gl, Vertex2D v){
		v.depth=0.99;
		gl.glColor3d(0,0,0);
		new Circle2D(v,10).display_fill(gl);

		v.depth=1;
		gl.glColor3d(0.2, 0.8, 0);
		new Circle2D(v,6).display_fill(gl);
	}
    
	//***************************************************************
	//*****************          Subs                 ***************
	//***************************************************************
	
	void get_smoothed_stroke_sub(Chain stroke){
		// Reads from the untouched list while building a new one, so every interior point is
		// blended from its original neighbours. Each becomes v1/2 + v0/4 + v2/4; for 0, 4, 0 the
		// middle gives 2, and both end points stay fixed.
		ArrayList new_points=new ArrayList();
		new_points.add(stroke.firstPoint());
		for(int i=1;i<stroke.points.size()-1;i++){
			Vertex2D v0=stroke.getPoint(i-1);
			Vertex2D v1=stroke.getPoint(i);
			Vertex2D v2=stroke.getPoint(i+1);
			new_points.add(Vertex2D.mid_point(v1,Vertex2D.mid_point(v0,v2)));
		}
		new_points.add(stroke.lastPoint());
		stroke.points=new_points;
	}
	
	Pull(Vertex2D p, Chain picked_stroke){
		record=Main.record;
		view=Main.view;
		Vertex2D v=view.mouse_coords_to_world_coords(p);
		stroke=picked_stroke;
		index=Smoother.find_closest_vertex(v,stroke);
		max_pull_length=-1;
		// Starting at -1, which no pin holds, with max_pull_length at -1 makes the first
		// adjust_scope call always search and widen the span.
		index0=index1=-1;
		original_stroke=(Chain)stroke.get_duplicated();
		start_v=v;	
		// Uses the chains of the record's current group.
		coupling.establish_coupling(stroke,record.getChains());
	}
    
	public void finish_pulling(){
	}

    static void display_locked_vertices(GL gl, View view){
		for(int i=0;i<locked_vertices.size();i++){
			VertexOnChain u=(VertexOnChain)locked_vertices.get(i);
			// Pins hold world coordinates and are converted to screen coordinates for each frame.
			Vertex2D v=view.world_coords_to_screen_coords(u.v);
			gl.glColor3d(0,0,0);
			draw_pin(gl,v);
		}
    }

	boolean adjust_scope(Vector2D vec){
		double pull_length=vec.length()*SCOPE_SCALE;
		double stroke_length=original_stroke.length();
		// On a loop, each side is capped at 0.9 of half the loop, so both sides together cover at
		// most 90% of it; with a length of 100 the cap is 45.
		if(stroke.is_loop() && pull_length>=0.9*stroke_length/2){
			pull_length=0.9*stroke_length/2;
		}	
		// The span only grows during one drag: a shorter or equal pull keeps the earlier ends, and
		// false tells pulling not to recompile.
		if(pull_length<=max_pull_length){
			return false;
		}
		max_pull_length=pull_length;
		// An end that already sits on a pin stays there.
		if(!is_locked(index0)){
			index0=adjust_scope_sub(pull_length,-1);
		}
		if(!is_locked(index1)){
			index1=adjust_scope_sub(pull_length,+1);
		}
		return true;
	}

	//step=+1 or -1
	int adjust_scope_sub(double pull_length, int step){
		// Walks from the picked vertex, summing segment lengths of the undeformed stroke. With
		// spacing 1 and pull_length 2.5, the totals run 1, 2, 3, so index+3 is returned.
		double total=0;
		int i=index;
		Vertex2D prev_v=original_stroke.getPoint(i);
		i+=step;
		while(true){
			// A pin stops the walk and becomes the span end, even before the length is reached.
			if(is_locked(i)){
				return i;
			}
			// On an open stroke, running past either end returns the last valid index.
			if(!original_stroke.is_loop() && (i<0 || i>original_stroke.number_of_points()-1)){
				return i-step;
			}
			Vertex2D v=original_stroke.getPoint(i);
			total+=Vertex2D.distance(prev_v,v);
			if(total>pull_length){
				return i;
			}
			i+=step;
			prev_v=v;
		}
	}

	//step=+1 or -1
	int find_local_curvature_maximum(Chain stroke,int index,int step){
		// Slides a window of three consecutive absolute curvatures and returns the middle index
		// once it is at least as large as both neighbours, or an end index if the window reaches
		// the start or the end first.
		index+=step;
		double curvature0=Math.abs(get_curvature(stroke,index));
		index+=step;
		double curvature1=Math.abs(get_curvature(stroke,index));
		index+=step;
		while(true){
			double curvature2=Math.abs(get_curvature(stroke,index));
			if(curvature1>=curvature0 && curvature1>=curvature2){
				return index-step;
			}
			curvature0=curvature1;
			curvature1=curvature2;
			index+=step;
			if(index==0 || index==stroke.number_of_points()-1){
				return index;
			}
		}
	}
	
	//***************************************************************
	//*****************          Main                 ***************
	//***************************************************************

    public void pulling(Vertex2D p){
		Vertex2D v=view.mouse_coords_to_world_coords(p);
		Vector2D vec=new Vector2D(start_v,v);
		boolean scope_adjusted=adjust_scope(vec);
		// For a span of at most two steps, only the picked vertex is translated; the solvers,
		// bounding box and coupling are not touched.
		if(Math.abs(index0-index1)<=2){
			stroke.getPoint(index).warp(Vertex2D.translate(original_stroke.getPoint(index),vec));
			return;
		}

		if(scope_adjusted){
			rigid=new RigidCurve();
			scaleAdjust=new ScaleAdjust();
			// Restores every point to the undeformed shape so the solvers compile against it
			// rather than against the previous deformation.
			for(int i=0;i<original_stroke.number_of_points();i++){
				stroke.getPoint(i).warp(original_stroke.getPoint(i));
			}
			rigid.compile(stroke,index0,index,index1);
			scaleAdjust.compile(stroke,index0,index,index1);
		}
		// Places the vertex at its original position plus the total drag, so repeated calls do not
		// accumulate offsets.
		stroke.getPoint(index).warp(Vertex2D.translate(original_stroke.getPoint(index),vec));
		rigid.update();
        scaleAdjust.update();
		
		stroke.request_bbox_update();
		coupling.update_coupling();
	}

	/**
	 * Returns the sine of the turn between the incoming and outgoing segments at index, signed by
	 * turn direction; index-1 and index+1 must exist.
	 */
	double get_curvature(Chain stroke,int index){
	    Vertex2D v0=stroke.getPoint(index-1);
		Vertex2D v1=stroke.getPoint(index);
		Vertex2D v2=stroke.getPoint(index+1);
		Vector2D vec0=new Vector2D(v0,v1);
		Vector2D vec1=new Vector2D(v1,v2);
		return Vector2D.sin(vec0,vec1);
	}
	
	Chain get_smoothed_stroke(Chain original_stroke){
		// Smooths a duplicate with four passes, leaving the given chain unchanged.
		Chain stroke=(Chain)original_stroke.get_duplicated();
		get_smoothed_stroke_sub(stroke);
		get_smoothed_stroke_sub(stroke);
		get_smoothed_stroke_sub(stroke);
		get_smoothed_stroke_sub(stroke);
		return stroke;
	}

	public void display(GL gl){}

 //***************************************************************
 //*****************          Lock/Unlock          ***************
 //***************************************************************
    
	boolean is_locked(int index){
		for(int i=0;i<locked_vertices.size();i++){
			VertexOnChain v=(VertexOnChain)locked_vertices.get(i);
			// Compares chains by identity, so an equal-looking duplicate chain never matches.
			if(v.stroke==stroke && v.index==index){
				return true;
			}
		}
		return false;
    }
    
    public static Pull start_pulling(Vertex2D p){
		record=Main.record;
		view=Main.view;
		// Returns null when no chain lies under the mouse.
		Chain stroke=view.pick_chain(view.mouse_coords_to_world_coords(p));
		if(stroke==null){
			return null;
		}
		return new Pull(p,stroke);
	}
    
    public static void add_or_remove_locked_vertex(Chain stroke,int index){
		// Toggles the pin: a matching entry is removed; otherwise a new pin is added at that
		// vertex's current position.
		for(int i=0;i<locked_vertices.size();i++){
			VertexOnChain vc=(VertexOnChain)locked_vertices.get(i);
			if(vc.stroke==stroke && vc.index==index){
				locked_vertices.remove(i);
				return;
			}
		}
		locked_vertices.add(new VertexOnChain(stroke.getPoint(index),stroke,index));
	}

}
