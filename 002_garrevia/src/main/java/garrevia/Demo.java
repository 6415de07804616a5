package garrevia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class Demo
{
	static int pointquantity;
	static int edgequantity; 
    /**
     * Static fields are overwritten by each setup run.
     */
    public static Mypoint[] p;
    public static Edge[] e;
    URL demourl;
    InputStream insm;
    DataInputStream input;
    public void BuiltInDemoSetup() {

        // Create a list containing the points of your shape
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{100, 100});
        points.add(new double[]{300, 100});
        points.add(new double[]{300, 300});
        points.add(new double[]{100, 300});

        // Determine the number of points and initialize your arrays
        int pointCount = points.size();
        Mypoint[] mypoints = new Mypoint[pointCount];
        // One edge per point, since the outline is closed.
        Edge[] edges = new Edge[pointCount];

        // Fill the arrays with your points and lines
        for (int i = 0; i < pointCount; i++) {
            // This local p hides the static field p inside the loop.
            double[] p = points.get(i);
            mypoints[i] = new Mypoint(p[0], p[1]);

            // Create a line connecting each point to the next
            edges[i] = new Edge(i, (i + 1) % pointCount);
        }

        // Set the number of points and edges
        pointquantity = pointCount;
        edgequantity = pointCount;

        // Replace your arrays
        p = mypoints;
        e = edges;

    }
    public void run() {
        BuiltInDemoSetup();
    }
}
