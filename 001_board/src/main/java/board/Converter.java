/*
 * Command-line tool that loads a fixed clip file into a Group and centers it on a 400-by-400
 * stage. It then loads audio data and the pin rig named by the first argument, and writes the
 * group out as an SWF movie. Any exception is printed and ends the run.
 */
package board;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileReader;

//convert data.clip -> data.swf

public class Converter
{    
    static int WIDTH=400;
    static int HEIGHT=400;

    public static void main(String args[])
    {
	try{
	    String filename_clip="data/kajirimushi.clip";
	    String filename_dat="data/kajirimushi.dat";
	    String filename_wav="data/kajirimushi.wav";

	    BufferedReader in=new BufferedReader(new FileReader(filename_clip));
	    Group group=new Group();
	    // The clip file's first line is skipped before the group is parsed.
	    in.readLine();
	    group.load(in);
	    in.close();
    
	    //move to center

	    Rectangle2D bbox=group.get_bbox();
	    Vertex2D group_center=bbox.center();
	    Vertex2D center=new Vertex2D(WIDTH/2,HEIGHT/2);

	    // Shifts the group so its bounding-box center lands at (200, 200).
	    group.move_relative(center.x-group_center.x,
				center.y-group_center.y);

	    //load audio data
	    
	    BGM.load_binary_data(filename_dat);

	    //load rigging data

	    in=new BufferedReader(new FileReader(args[0]));
	    for(int i=0;i<group.rigid.pins.size();i++){
		Pin p=(Pin)(group.rigid.pins.get(i));
		// Each pin in the rig file is preceded by a line that is skipped, and pins are read in
		// list order.
		in.readLine();
		p.load(in);
	    }
	    in.close();
	    group.rigid.compile_rigid_transformation(); // solve for the rig's pins

	    Main.record=new Record();
	    Main.record.addVisual(group);
	    // The output name replaces the last extension of args[0], e.g. rig/a.txt becomes
	    // rig/a.swf.
	    String file_name_swf=args[0].substring(0,args[0].lastIndexOf("."))+".swf";

	    GlobalAnimation.store_swf_movie(file_name_swf,
	    					 new Rectangle(0,0,WIDTH,HEIGHT));
	}catch(Exception e){
	    e.printStackTrace();
	}
    }
}
