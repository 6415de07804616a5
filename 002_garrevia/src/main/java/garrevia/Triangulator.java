package garrevia;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;

public class Triangulator {
    /**
     * Outer boundary (array of coordinates) --> [[x0, y0], [x1, y1], ... [xn, yn]]
     * Output: [[vertices], [segments], [triangles]] containing coordinates, segment vertices or triangle vertices respectively
     * */
    public static ArrayList makeMesh(ArrayList contour){return makeMesh(contour, new ArrayList(), 25.0, 600.0);}

    /**
     * Outer boundary (array of coordinates) --> [[x0, y0], [x1, y1], ... [xn, yn]]
     * Inner boundary 1 etc...
     * Output: [[vertices], [segments], [triangles]] containing coordinates, segment vertices or triangle vertices respectively
     * */
    public static ArrayList makeMesh(ArrayList contour, ArrayList holes, double angle, double area){
        //make array of coordinate-arrays, pointlist, segmentlist
        if (clockwise(contour)) Collections.reverse(contour);
        // The caller's contour list has already been reversed in place if it was clockwise.
        int contourlength = contour.size();
        int holeslength = 0;
        for (int h=0; h < holes.size(); h++){
            holeslength += ((ArrayList)holes.get(h)).size();
        }
        DrawDelaunay dd = new DrawDelaunay();
		// One segment per point, since every ring is closed and each point links to the next point
		// of its ring.
		Mypoint [] pointlist = new Mypoint[contourlength + holeslength];
		Edge [] segmentlist = new Edge[contourlength + holeslength];
        // With fewer than three contour points no mesh is made, and an empty DataBox gives empty
        // output lists.
        if(contourlength > 2){
            for(int i=0; i < contourlength; i++) {
                double point[] = (double[]) contour.get(i);
				pointlist[i] = new Mypoint(point[0], point[1]);
                segmentlist[i] = new Edge(i, (i+1)%contourlength, true, true);
			}
			int offset = contourlength;
			for (int j=0; j < holes.size(); j++){
			    ArrayList hole = (ArrayList) holes.get(j);
                // Holes are made counterclockwise, reversing the caller's list, then written back
                // to front, so they end up opposite to the outer boundary.
                if (clockwise(hole)) { Collections.reverse(hole); }
                int holelength = hole.size();
                // hole points are stored in reverse order after the preceding points
                for(int k=0; k < holelength; k++) {
                    double point[] = (double[]) hole.get(k);
                    // Example with offset 10 and four hole points: k=0 goes to slot 13 with edge
                    // 13-10, k=1 to slot 12 with edge 12-13, k=3 to slot 10 with edge 10-11.
                    pointlist[offset + holelength - k - 1] = new Mypoint(point[0], point[1]);
                    segmentlist[offset + holelength - k - 1] = new Edge(offset + holelength - k - 1, offset + ((holelength - k) % holelength), true, true);
                }
                offset += holelength;
			}
			Graphics bg = null;
            // The stages below read these statics; each call replaces the previous DataBox and
            // limits.
            DrawDelaunay.db = new DataBox(contourlength+holeslength, pointlist, contourlength+holeslength, segmentlist) ;
            DataBox.minAngle = angle;
            DataBox.maxArea = area;
            // An index overflow in any stage skips the remaining stages, and the output is taken
            // from DataBox as it stands.
            try{
                dd.cleanup(bg) ;
                dd.DelaunayPSLGVertices(bg);
                dd.InsertPSLGSegments(bg);
                dd.RemoveOutboundTriangle(bg);
                dd.TakeCareOfTheEncroachedEdges(bg);
                dd.MeshRefinement(bg);
            }catch(ArrayIndexOutOfBoundsException e){
                System.err.println("Can't refine mesh.");
            }
        }
        else DrawDelaunay.db = new DataBox(0, pointlist, 0, segmentlist);
        ArrayList vertices = new ArrayList();
        ArrayList segments = new ArrayList();
        ArrayList triangles = new ArrayList();
        Mypoint[] p = DataBox.p;
        Edge[] e = DataBox.e;
        Element[] elements = DataBox.ele;

        // The lists hold DataBox's own xy and point fields for the first pointquantity,
        // edgequantity and elequantity slots.
        for(int i=0;i < DataBox.pointquantity;i++){
            vertices.add(p[i].xy);
        }
        for(int i=0;i < DataBox.edgequantity;i++){
            segments.add(e[i].point);
        }
        for(int i=0;i < DataBox.elequantity;i++){
            triangles.add(elements[i].point);
        }

        ArrayList returns = new ArrayList();
        returns.add(vertices);
        returns.add(segments);
        returns.add(triangles);
        return returns;
    }

    /**
     * Sums the shoelace terms x1*y2 - x2*y1 over every side, wrapping to the first point, which
     * gives twice the signed area. The counterclockwise square (0,0),(1,0),(1,1),(0,1) gives
     * 0+1+1+0=2, so false.
     */
    static boolean clockwise(ArrayList contour){
        double sum = 0;
        for (int i=0; i < contour.size(); i++){
            double [] p1 = (double[])contour.get(i);
            double [] p2 = (double[])contour.get((i+1)%contour.size());
            sum += (p1[0] * p2[1] - p2[0] * p1[1]);
        }
        // A zero sum, as with fewer than three points or all points collinear, counts as
        // clockwise.
        if (sum <= 0.0)
            return true;
        return false;
    }
}
