/*
 * Debug overlay that draws a radius-10 circle at the screen position of each vertex collected in
 * the static list.
 */
package board;

import java.util.ArrayList;

import javax.media.opengl.GL;

public class Debug
{
    public static ArrayList vertices=new ArrayList();
    public static void display(GL gl, DrawPanel drawPanel){
	gl.glColor3d(255.0,0.0,0.0);
	for(int i=0;i<vertices.size();i++){
	    Vertex2D v=(Vertex2D)(vertices.get(i));
	    Vertex2D p=drawPanel.view.world_coords_to_screen_coords(v);
	    (new Circle2D(p,10)).display(gl);
	}
    }
}
