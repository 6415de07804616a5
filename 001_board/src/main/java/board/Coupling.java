/*
 * Links points of a stroke to coinciding points of other chains, so that later updates carry the
 * coupled points along with the stroke. establish_coupling must run before update_coupling,
 * because it creates the lists that update_coupling reads.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;

public class Coupling implements Serializable{
    ArrayList couplings; //Pair objects
    ArrayList coupled_areas; //Chain objects
    /**
     * Pairs a stroke point with every area point at exactly equal coordinates, so duplicate points
     * are paired more than once; returns whether any pair was made.
     */
    public boolean establish_coupling_sub(Chain stroke,
					  Chain a_to_be_updated){
	boolean res_bln=false;
	for(int i=0;i<stroke.number_of_points();i++){
	    Vertex2D u=stroke.getPoint(i);
	    for(int j=0;j<a_to_be_updated.points.size();j++){
		Vertex2D v=(Vertex2D)(a_to_be_updated.points.get(j));
		if(u.x==v.x && u.y==v.y){
		    couplings.add(new Pair(u,v,a_to_be_updated));
		    res_bln=true;
		}
	    }
	}
	return res_bln;
    }
    public void establish_coupling(Chain stroke,ArrayList input_collection){
	couplings=new ArrayList();
	coupled_areas=new ArrayList();
	for(int i=0;i<input_collection.size();i++){
	    Chain a_to_be_updated=(Chain)(input_collection.get(i));
	    // The bounding-box test skips chains that cannot share a point, and the stroke itself is
	    // excluded.
	    if(stroke!=a_to_be_updated && 
	       Rectangle2D.overlaps(stroke.get_bbox(),a_to_be_updated.get_bbox())){
		if(establish_coupling_sub(stroke,a_to_be_updated)){
		    coupled_areas.add(a_to_be_updated);
		}
	    }
	}
    }
    public void update_coupling()
    {
	for(int i=0;i<couplings.size();i++){
	    Pair p=(Pair)(couplings.get(i));
	    p.update();
	}
	for(int i=0;i<coupled_areas.size();i++){
	    Chain chain=(Chain)(coupled_areas.get(i));
	    // Moved points make the bounding box stale, and an Area's triangles are cleared.
	    chain.request_bbox_update();
	    if(chain instanceof Area)((Area)chain).triangles=null;
	}
    }
    public Coupling(){
    }
    class Pair
    {
	Vertex2D input,output;
	Chain area;//which area contains output
	void update(){
	    output.warp(input);
	}
	Pair(Vertex2D v1,Vertex2D v2,Chain chain)
	{
	    input=v1;
	    output=v2;
	    area=chain;
	}
    }
}
