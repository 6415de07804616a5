/*
 * A pin is a point tied to a face by a rigid-body Constraint, with optional key points on the
 * nearby boundary. It can be saved to text, loaded back, and duplicated, and static helpers gather
 * or remove pins in a list. save writes a "<pin>" tag line, then the coordinates, the constraint
 * block, a "<keypoints>" line and a key-point line. load starts after the tag, so the caller must
 * read the tag first.
 */
package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import plugin.rigid.Constraint;
import plugin.rigid.Face;
import plugin.rigid.Vertex;

class Pin implements Serializable
{
	Vertex2D vertex;
	ArrayList keyPoints=null; // key points on the boundary near the pin
	Constraint constraint;
	
	Pin()
	{
	}
	
	Pin(Vertex2D pt, Face face)
	{
		vertex=pt;
		// The constraint keeps the same vertex object as the pin.
		constraint=new Constraint(vertex,face);
	}
	
	static ArrayList get_constraints(ArrayList pins)
	{
		ArrayList constraints=new ArrayList();
		for(int i=0;i<pins.size();++i)
		{
			constraints.add(((Pin)pins.get(i)).constraint);
		}
		return constraints;
	}
	
	void load(BufferedReader in) throws IOException
	{
		String line=in.readLine();
		
		vertex=new Vertex2D();
		StringTokenizer st=new StringTokenizer(line);
		// Expects x then y on one line; a missing or non-numeric token throws.
		vertex.x=new Double(st.nextToken()).doubleValue();
		vertex.y=new Double(st.nextToken()).doubleValue();
		
		constraint=new Constraint();
		constraint.load(vertex, in);
		
		in.readLine(); // "<keypoints>"
		
		line=in.readLine();
		keyPoints=KeyPoint.load_keypoints(line);
	}
	
	Pin get_duplicated(Rigid new_rigid)
	{
		Pin new_pin=new Pin();
		new_pin.vertex=new Vertex2D(vertex);
		new_pin.constraint=constraint.get_duplicated();
		// Points the copied constraint at the copied vertex, so the copy shares one vertex between
		// pin and constraint, as a constructed pin does.
		new_pin.constraint.v=new_pin.vertex;
		
		// A pin without key points is copied with keyPoints left null.
		if(keyPoints==null) return new_pin;
		
		new_pin.keyPoints=new ArrayList();
		for(int i=0;i<keyPoints.size();++i)
		{
			KeyPoint keypoint=(KeyPoint)keyPoints.get(i);
			// need to build a face tracker???
			new_pin.keyPoints.add(keypoint.get_duplicated());
		}
		
		return new_pin;
	}
	
	void save(BufferedWriter out) throws IOException
	{
		out.write("<pin>");out.newLine();
		out.write(""+vertex.x+" "+vertex.y);
		out.newLine();
		
		constraint.save(out);
		
		out.write("<keypoints>");out.newLine();
		out.write(KeyPoint.save_keypoints(keyPoints));
		out.newLine();
	}

	static ArrayList get_vertices(ArrayList pins)
	{
		ArrayList vertices=new ArrayList();
		for(int i=0;i<pins.size();++i) vertices.add(((Pin)pins.get(i)).vertex);
		return vertices;
	}
	
	/**
	 * Matches by identity, not by coordinates, and removes only the first match.
	 */
	static void remove(ArrayList pins, Vertex v)
	{
		for(int i=0;i<pins.size();++i)
		{
			Pin pin=(Pin)pins.get(i);
			if(pin.vertex==v)
			{
				pins.remove(i);
				return;
			}
		}
	}
}
