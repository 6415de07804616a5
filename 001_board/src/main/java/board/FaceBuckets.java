/*
 * Builds a uniform 30 by 30 grid over a mesh's vertex bounding box, where each cell lists the
 * faces whose padded bounding boxes touch it, so a point lookup returns only nearby candidate
 * faces. init builds the single shared instance and get_faces queries it, so get_faces depends on
 * init having run. The bounding-box fields are static, so building a grid replaces the extents for
 * every user.
 */
package board;

import java.util.ArrayList;

import plugin.rigid.Face;
import plugin.rigid.Mesh;

class FaceBuckets { 
    static FaceBuckets facebuckets;
    int                n = 30;
    ArrayList[][]      buckets = new ArrayList[n][n];
    static public double              x0,y0,x1,y1;
    static double              dx,dy;
    
    /**
     * The max corner is pushed out by 1, so a point on the original maximum edge maps inside cell
     * n-1 and a flat mesh still gets a nonzero cell size.
     */
    public void compute_bbox(ArrayList vertices) {
	x0=Double.MAX_VALUE;
	y0=Double.MAX_VALUE;
	x1=-Double.MAX_VALUE;
	y1=-Double.MAX_VALUE;
	for(int i=0;i<vertices.size();i++) {
	    Vertex2D v=(Vertex2D)vertices.get(i);
	    x0=Math.min(x0,v.x);
	    y0=Math.min(y0,v.y);
	    x1=Math.max(x1,v.x);
	    y1=Math.max(y1,v.y);
        }
        x1+=1;
        y1+=1;
	dx=(x1-x0)/n;
	dy=(y1-y0)/n;
    }

    private FaceBuckets(Mesh mesh) {
        compute_bbox(mesh.vertices);
        for (int i = 0; i < mesh.faces.size(); i++) {
            add_face((Face) mesh.faces.get(i));
        }
    }

    public void add_face(Face face) {
        Rectangle2D bbox=face.get_bbox();
        // The face box is widened by 1 unit on each side before mapping to cells and then clamped
        // to the grid, so a face near a cell border is listed in both neighboring cells.
        int u0 = (int) ((bbox.x - x0-1)/dx);
        int v0 = (int) ((bbox.y - y0-1)/dy);
        int u1 = (int) ((bbox.x+bbox.width -x0+1)/dx);
        int v1 = (int) ((bbox.y+bbox.height -y0+1)/dy);
	u0 = Math.max(0,u0);
	v0 = Math.max(0,v0);
	u1 = Math.min(n-1,u1);
	v1 = Math.min(n-1,v1);
        for (int u = u0; u <= u1; u++) {
            for (int v = v0; v <= v1; v++) {
                if(buckets[u][v] == null) {
                    buckets[u][v] = new ArrayList();
                }
                buckets[u][v].add(face);
            }
        }
    }

    public ArrayList get_faces_in_buckets(Vertex2D p) {
        // A point outside the grid or in an empty cell gets a fresh empty list; otherwise the
        // cell's own list is returned.
        int u = (int)((p.x-x0)/dx);
        int v = (int)((p.y-y0)/dy);
        if (u >= 0 && u < n && v >= 0 && v < n) {
            if (buckets[u][v] == null) {
                return new ArrayList();
            }
            return buckets[u][v];
        } else{
            return new ArrayList();
        }
    }

    static ArrayList get_faces(Vertex2D v) {
        return facebuckets.get_faces_in_buckets(v);
    }

    static void init(Mesh mesh) {
        facebuckets = new FaceBuckets(mesh);
    }
}
