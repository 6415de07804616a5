/*
 * Keeps a drawing as a tree of Groups, with a root group and a current group that most editing
 * calls act on. It reads and writes the whole tree as text through the root group's own load and
 * save, and as SVG. On SVG export, colours are first collected into a palette and each group is
 * then written with its rotation and translation applied to copies. On SVG import, a callback
 * rebuilds the group tree, pushing and popping nested groups on a stack. It can also duplicate the
 * tree and flatten it into a single list of visuals.
 */
package board;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import svg.SVGEventListener;
import svg.SVGReader;
import svg.SVGWriter;

public class Record implements Serializable{
	
    private Group root_group;

	// 현재 접근하고 있는 group
	// this variable stores the group which is currently accessed and edited by the user
    Group current_group;

    /**
     * Returns true when target_group is group itself or lies anywhere below it, searching depth
     * first; each visited pair is printed to standard output.
     */
    boolean contains_in_descendents(Group group, Group target_group){
		System.out.println(""+group+" "+target_group);
		if(group==target_group){return true;}
		ArrayList groups=group.getGroups();
		for(int i=0;i<groups.size();i++){
			Group child_group=(Group)groups.get(i);
			if(contains_in_descendents(child_group,target_group)){
				return true;
			}	
		}
    	return false;
    }

	    public void addVisuals(ArrayList visuals){
		current_group.addVisuals(visuals);
	}

    /**
     * With noGroup false, the root's visuals are returned as they stand, groups included; with
     * true, the tree is flattened into its areas and strokes.
     */
    public ArrayList serializeVisuals(boolean noGroup){
		if(!noGroup){
			return getRootVisuals();
		}
		ArrayList visuals=new ArrayList();
		serializeVisuals(root_group, visuals);
		return visuals;
    }

    /**
     * Shifts this group's areas and strokes by its translation, adding areas before strokes. Each
     * child group is shifted by the parent's translation before it is recursed into, so offsets
     * add up down the tree.
     */
    private void serializeVisuals(Group group, ArrayList visuals){
		Vector2D translation=group.translation;
		ArrayList areas=group.getAreas();
		for(int i=0;i<areas.size();i++){
			Area area=(Area)areas.get(i);
			area.move_relative(translation.x,translation.y);
			visuals.add(area);
		}
		ArrayList strokes=group.getStrokes();
		for(int i=0;i<strokes.size();i++){
			Stroke stroke=(Stroke)strokes.get(i);
			stroke.move_relative(translation.x,translation.y);
			visuals.add(stroke);
		}
    	
		ArrayList groups=group.getGroups();
		if(groups.isEmpty()){return;}
		for(int i=0;i<groups.size();i++){
			Group child_group=(Group)groups.get(i);
			child_group.move_relative(translation.x,translation.y);
			serializeVisuals(child_group,visuals);
		}
    }

	public boolean loadSVG(String pathname, Dimension canvasSizeRef) throws IOException{
		SVGReader in=new SVGReader(new FileReader(pathname));
		SVGReaderCallback callback=new SVGReaderCallback();
		// The callback's constructor resets this record's tree, so reading replaces the whole
		// drawing.
		boolean result=in.readSVG(callback);
		// The caller's Dimension is changed only if the file gave a size.
		if(callback.canvasSize!=null){
			canvasSizeRef.setSize(callback.canvasSize);
		}
		current_group=root_group;
		return result;
	}

    public ArrayList getFrames(){
		return current_group.getVisuals(ViewFrame.class);
    }

    public void set_current_group(Group group){
		current_group=group;
	}

    /**
     * Returns the direct child of the root whose subtree holds the current group, or null when the
     * current group is the root or is not found under it.
     */
    public Group get_first_generation_group_contains_current(){
		ArrayList groups=root_group.getGroups();
		for(int i=0;i<groups.size();i++){
			Group group=(Group)groups.get(i);
			if(contains_in_descendents(group,current_group)){
				return group;
			}
		}
    	return null;
    }

	public Record get_duplicated(){
		Record record=new Record();
		record.set_root_group((Group)root_group.get_duplicated());
		return record;
	}

	public void removeVisual(Visual visual){
		current_group.removeVisual(visual);
	}

	public void load(String filename){
		try{
			BufferedReader in=new BufferedReader(new FileReader(filename));
			load(in);
			in.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Appends every group below parent_group in depth-first preorder, without parent_group itself.
	 */
	void add_descendent_groups(Group parent_group, ArrayList result){
		ArrayList groups=parent_group.getGroups();
		for(int i=0;i<groups.size();i++){
			Group child_group=(Group)groups.get(i);
			result.add(child_group);
			add_descendent_groups(child_group,result);
		}
	}

    public ArrayList[] getStrokesAreasGroups(){
		return current_group.getStrokesAreasGroups();
	}

    public void load(BufferedReader in) throws IOException{
		ArrayList strokes=new ArrayList();
		ArrayList areas=new ArrayList();
		// skip the first line
		in.readLine();
		root_group.load(in);
		root_group.addVisuals(Util.connectVector(areas,strokes));
	}

	public void save(String filename){
		try{
			BufferedWriter out=new BufferedWriter(new FileWriter(filename));
			// A write failure is reported on the console and in a dialog instead of being thrown.
			root_group.save(out);
		    out.flush();
			out.close();
		}catch(IOException e){
			System.out.print("IO Error "+e);
			new MessageDialog(Main.parentFrame,"IO Error "+e);
		}
    }

	public Record get_duplicated_snapshot(){
		Record record=new Record();
		record.set_root_group((Group)root_group.get_duplicated_snapshot());
		return record;
	}

	public void set_root_group(Group root_group){
		this.root_group=root_group;
		current_group=root_group;
	}

	public void set_root_group(){
		current_group=root_group;
	}

    public Group getRootGroup(){
		return root_group;
	}

	public void removeVisuals(ArrayList visuals){
		current_group.removeVisuals(visuals);
	}

    /**
     * root_group here is any group being written, not the field. Every colour met must already be
     * in color_to_index, which saveSVG fills first; otherwise the lookup returns null and intValue
     * throws.
     */
    public void saveSVG_group(Group root_group, Hashtable color_to_index, SVGWriter out) throws IOException{
		out.startGroup("Group", 0);
		
		// Members are stored in the group's own coordinates; copies are written where they are
		// shown, placed as ungroup places them (a nested copy carries the summed translation).
		Group placed=(Group)root_group.get_duplicated_snapshot();
		for(int i=0;i<placed.visuals.size();i++){
			((Visual)placed.visuals.get(i)).rotate(root_group.rotation,root_group.center);
			((Visual)placed.visuals.get(i)).move_relative(root_group.translation.x,root_group.translation.y);
		}
		ArrayList[] visuals=placed.getStrokesAreasGroups();
		ArrayList strokes=visuals[0];
		ArrayList areas=visuals[1];
		ArrayList groups=visuals[2];
		
		// Writes areas, then strokes, then each nested group inside its own start and end group
		// markers.
		for(int i=0;i<areas.size();i++){
			Area area=(Area)areas.get(i);
			Integer color_index_o=(Integer)color_to_index.get(area.color);
			int color_index=color_index_o.intValue();
			out.writeArea(area.points,area.inner_chains,color_index);
		}
		for(int i=0;i<strokes.size();i++){
			Stroke stroke=(Stroke)strokes.get(i);
			Integer color_index_o=(Integer)color_to_index.get(stroke.color);
			int color_index=color_index_o.intValue();
			// The radius is doubled into a width, which readStroke halves back into a radius.
			out.writeStroke(stroke.points, color_index, stroke.radius*2, stroke.is_loop);
		}
		for(int i=0;i<groups.size();i++){
			Group group=(Group)groups.get(i);
			saveSVG_group(group,color_to_index,out);
		}
		
		out.endGroup();
    }

	public void set(Record record){
		// Adopts the other record's root group object and moves the current group back to the
		// root.
		set_root_group(record.root_group);
	}

    public Record(){
		init();
    }

    public ArrayList getVisuals(){
		return current_group.getVisuals();
	}

    public ArrayList getRootVisuals(){
		return root_group.getVisuals();
	}

	public void saveSVG(String pathname, Dimension canvasSize) throws IOException{
		SVGWriter out=new SVGWriter(new FileWriter(pathname));
		out.writeHeader();
		Hashtable color_to_index=new Hashtable();
		// Colours are numbered 0, 1, 2 in the order they are first found. The colour table is
		// therefore dense, and each colour is stored at its own number; for example, red first and
		// blue second give a table of red's and blue's RGB values.
		collect_all_colors(root_group,color_to_index);
		int[] colorTable=new int[color_to_index.size()];
		Enumeration e=color_to_index.keys();
		while(e.hasMoreElements()){
			Color color=(Color)e.nextElement();
			Integer index=(Integer)color_to_index.get(color);
			colorTable[index.intValue()]=color.getRGB();
		}
		out.writePalette(colorTable, null);
		// The palette must be written before the SVG body, whose areas and strokes refer to it by
		// index.
		out.startSVG(canvasSize.width,canvasSize.height,new Rectangle(canvasSize));
		saveSVG_group(root_group,color_to_index,out);
		out.endSVG();
		out.close();
	}

	/**
	 * Receives SVG elements in file order and builds the group tree as they arrive.
	 */
	class SVGReaderCallback implements SVGEventListener{
		public Dimension canvasSize;
		public Hashtable colors;
		private Stack group_stack;

		public void readSize(int width, int height){
			canvasSize=new Dimension(width,height);
		}

		SVGReaderCallback(){
			group_stack=new Stack();
			// Calls Record's init, then clears the current group so the first readGroup becomes
			// the new root.
			init();
			current_group=null;
		}
		public void readArea(ArrayList points, ArrayList innerLoops, int color_index){
			Area area;
			// Without inner loops, the area is rebuilt from its single outline by
			// reconstruct_Doughnut_Area_from_single_loop.
			if(innerLoops==null){
				area=Area.reconstruct_Doughnut_Area_from_single_loop(points,(Color)(colors.get(new Integer(color_index))));

			}else{
				area=new Area(points,innerLoops,(Color)(colors.get(new Integer(color_index))));
			}
			current_group.addVisual(area);
		}
		public void readStroke(ArrayList points, int color_index, double width, boolean closed){
			Stroke stroke=new Stroke(points,width/2.0,(Color)(colors.get(new Integer(color_index))));
			stroke.remove_duplicated_points();
			stroke.is_loop=closed;
			current_group.addVisual(stroke);
		}
		/**
		 * The list alternates an index and a colour value, so entries 0 and 1 form the first pair,
		 * 2 and 3 the next.
		 */
		public void readPalette(ArrayList colorTable, String name){
			colors=new Hashtable();
			for(int i=0;i<colorTable.size();i+=2){
				int index=((Integer)(colorTable.get(i))).intValue();
				int rgba=((Integer)(colorTable.get(i+1))).intValue();
				colors.put(new Integer(index),new Color(rgba));
			}
		}
		public void readGroup(String name, int flags){
			// The first group read becomes the root; each later one is added to the current group,
			// and the current group is pushed so readGroupEnd can return to it.
			if(current_group==null){
				current_group=new Group();
				set_root_group(current_group);
				return;
			}
			Group new_group=new Group();
			current_group.addVisual(new_group);
			group_stack.push(current_group);
			current_group=new_group;
		}
		public void readGroupEnd(){
			// Closing the outermost group leaves no current group until loadSVG resets it to the
			// root.
			if(group_stack.isEmpty()){
				current_group=null;
				return;
			}
			current_group=(Group)group_stack.pop();
		}
		public void readFloor(){
		}
	}


    public ArrayList getChains(){
		return current_group.getChains();
	}

    public boolean current_group_is_not_root_group(){
		if(root_group==current_group){return false;}
    	return true;
	}

    public ArrayList getStrokes(){
		return current_group.getStrokes();
	}

    public ArrayList getAreas(){
		return current_group.getAreas();
    }

	public void init(){
		root_group=new Group();
		current_group=root_group;
	}

	/**
	 * Recurses into nested groups depth first; a colour already present keeps its first index.
	 */
	public void collect_all_colors(Group group, Hashtable color_to_index){
		for(int i=0;i<group.visuals.size();i++){
			Visual visual=(Visual)group.visuals.get(i);
			if(visual instanceof Group){
				collect_all_colors((Group)visual,color_to_index);
				continue;
			}
			Color color=null;
			if(visual instanceof Stroke){
				color=((Stroke)visual).color;
			}else if(visual instanceof Area){
				color=((Area)visual).color;
			}else{
				// A view frame or other visual without a colour is not written to the SVG.
				continue;
			}
			if(color_to_index.containsKey(color)){
				continue;
			}
			// The new index equals the table size, so indexes stay contiguous from zero.
			Integer index=new Integer(color_to_index.size());
			color_to_index.put(color,index);
		}
	}

    public void addVisual(Visual visual){
		current_group.addVisual(visual);
    }

    /**
     * Lists every group under the root, excluding the root itself.
     */
    ArrayList getAllGroups(){
		ArrayList result=new ArrayList();
		add_descendent_groups(root_group,result);
		return result;
    }

    public ArrayList getGroups(){
		return current_group.getGroups();
    }
}
