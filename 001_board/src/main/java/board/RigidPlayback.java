/*
 * Poses a mesh from pin targets using inverse matrices saved with the shape, so playback only
 * multiplies instead of solving. save writes the pins, the two inverse matrices from rigid.rt and
 * the mesh between rigidplayback tags. load reads those sections back and, at the closing tag,
 * prepares per-edge fitting data through registration. update_pose runs two passes. A1 times the
 * pin targets gives a first shape, from which each edge's rotation is estimated and applied to its
 * rest vector. A2 times those rotated edges plus the pins then gives the final positions.
 */
package board;

import VisualNumerics.math.DoubleMatrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import plugin.rigid.Edge;
import plugin.rigid.Mesh;
import plugin.rigid.RigidTransform2;
import plugin.rigid.Vertex;

public class RigidPlayback extends Rigid {
	Group group;
	double[][] A1, A2;
	int[][] edge_neighbor_indices;
	/**
	 * Holds, for each edge, the first two rows of the least-squares fit matrix; applied to current
	 * neighbor positions they give the rotation coefficients.
	 */
	double[][][] Tcs;
	/**
	 * Edge vectors of the mesh as loaded, before any posing.
	 */
	Vector2D[] original_edge_vectors;


	public void update_pose() {


			// The right-hand side holds two rows per edge, then two per pin; the edge rows stay
			// zero in this first pass.
			double[] b1 = new double[mesh.edges.size()*2+pins.size()*2]; 
			for (int i=0; i<pins.size(); i++) {	
				Pin pin = (Pin)pins.get(i);
				// Pin rows are scaled by PIN_WEIGHT, the weight the saved matrices were built with.
				b1[mesh.edges.size()*2+i*2] = pin.constraint.v.x*RigidTransform2.PIN_WEIGHT; b1[mesh.edges.size()*2+i*2+1] = pin.constraint.v.y*RigidTransform2.PIN_WEIGHT; 
			}

			double[] x1 = DoubleMatrix.multiply(A1, b1);
			for (int i=0; i<mesh.vertices.size(); i++) {
				Vertex v = (Vertex)mesh.vertices.get(i);
				v.x = x1[i*2];
				v.y = x1[i*2+1];
		}
		
		// Same layout as b1, but the edge rows now carry the rotated rest edges.
		double[] b2 = new double[mesh.edges.size()*2+pins.size()*2]; 
		
		Vector2D[] rotated_edge_vectors = get_rotated_edge_vectors();
		for (int i=0; i<mesh.edges.size(); i++) {
				b2[i*2] = rotated_edge_vectors[i].x;
				b2[i*2+1] = rotated_edge_vectors[i].y;
			}
			for (int i=0; i<pins.size(); i++) {	
						Pin pin = (Pin)pins.get(i);
						b2[mesh.edges.size()*2+i*2] = pin.constraint.v.x*RigidTransform2.PIN_WEIGHT; b2[mesh.edges.size()*2+i*2+1] = pin.constraint.v.y*RigidTransform2.PIN_WEIGHT;
			}
			double[] x2 = DoubleMatrix.multiply(A2, b2);
			for (int i=0; i<mesh.vertices.size(); i++) {
				Vertex v = (Vertex)mesh.vertices.get(i);
				v.x = x2[i*2];
				v.y = x2[i*2+1];
			}

		update_associations();
	}

	static double[][] inverse(double[][] A) {
			try {
				return DoubleMatrix.inverse(A);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	}

	static double[][] multiply(double[][] A, double[][] B) {
		return DoubleMatrix.multiply(A, B);
	}
	
	static void save_matrix(BufferedWriter out, double[][] A ) throws IOException {
		try {
			// The header gives the row and column counts, and each value is followed by a space; a
			// matrix with no rows fails on A[0], which is reported as an IOException.
			out.write(""+A.length+" "+A[0].length);
			out.newLine();
			for (int i=0; i<A.length; i++) {
				for (int j=0; j<A[i].length; j++) {
					out.write(""+A[i][j]+" ");
				}
				out.newLine();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	static double[][] transpose(double[][] A) {
		return DoubleMatrix.transpose(A);
	}
	
	void load(BufferedReader in) throws IOException {
        while (true) {
            String line = in.readLine();
            // Sections may come in any order; lines that match no tag are skipped.
            if (line.startsWith("<pin>")) {
                Pin pin = new Pin();
                pin.load(in);
                pins.add(pin);
            } 
            else if (line.startsWith("<A1>")) {
            		A1 = load_matrix(in);
            	}
            else if (line.startsWith("<A2>")) {
        			A2 = load_matrix(in);
        		}
            else if (line.startsWith("<mesh>")) {
    			mesh = Mesh.load(in);
            }
            else if (line.startsWith("</rigidplayback>")) {
            		registration();
            		// The flag is static, so it changes behavior for every Rigid, not only this
            		// one.
            		Rigid.USE_DENSE_MESH_FOR_AREA = false;
            		compute_associations();
            		return;
			}
        }		
	}

	static void save(BufferedWriter out, Rigid rigid) throws IOException {
        out.write("<rigidplayback>");
        out.newLine();
        
	for (int i=0; i<rigid.pins.size(); i++) {
		Pin pin = (Pin)rigid.pins.get(i);
		pin.save(out);
	}
	
    out.write("<A1>");	
    out.newLine();
	// Index 0 and 1 are saved as A1 and A2 and are already inverted, which is why update_pose only
	// multiplies by them.
	save_matrix(out, rigid.rt.get_A_inversed(0));
	out.write("<A2>");	
	out.newLine();
	save_matrix(out, rigid.rt.get_A_inversed(1));
    out.write("<mesh>");
    out.newLine();
	rigid.mesh.save(out);
    out.write("</rigidplayback>");
    out.newLine();
	}
	
	void registration( ) {
		int n_edges = mesh.edges.size();
		Tcs = new double[mesh.edges.size()][][];
		edge_neighbor_indices = new int[n_edges][];
		original_edge_vectors = new Vector2D[mesh.edges.size()];
		
		for (int i=0; i<n_edges; i++) {
			// The neighborhood is the edge's two ends plus the vertex opposite it in each adjacent
			// face: four points for an inner edge, three on a boundary.
			final Edge edge = mesh.edges(i);
			ArrayList vs = new ArrayList();
			vs.add(edge.start); vs.add(edge.end);
			if (edge.left_face!=null) vs.add(edge.left_face.get_opposite_vertex(edge));
			if (edge.right_face!=null) vs.add(edge.right_face.get_opposite_vertex(edge));
			
			edge_neighbor_indices[i] = new int[vs.size()];
			for (int j=0; j<vs.size(); j++) edge_neighbor_indices[i][j] = ((Vertex)vs.get(j)).index;
			
			double[][] A = new double[vs.size()*2][4];
			for (int j=0; j<vs.size(); j++) {
				Vertex v = (Vertex)vs.get(j);
				// The rows model a similarity w = (c·x + s·y + tx, c·y - s·x + ty) of the rest
				// position, with unknowns c, s, tx and ty.
				double[] Ax = new double[]{v.x, v.y, 1, 0};
				double[] Ay = new double[]{v.y, -v.x, 0, 1};
				A[j*2] = Ax;
				A[j*2+1] = Ay;
			}
			
			double[][] AT = transpose(A);
			// (AᵀA)⁻¹Aᵀ maps neighbor positions to the fitted c, s, tx and ty; only the c and s
			// rows are kept.
			double[][] Tcst = multiply(inverse(multiply(AT, A)), AT);
			Vector2D d = new Vector2D(edge.start, edge.end);

			original_edge_vectors[i] = d;
			
			Tcs[i] = new double[2][vs.size()*2];
			Tcs[i][0] = Tcst[0];
			Tcs[i][1] = Tcst[1];
		}
	}
	
	Vector2D[] get_rotated_edge_vectors() {
		Vector2D[] rotated_edge_vectors = new Vector2D[mesh.edges.size()];
		
		for (int i=0; i<mesh.edges.size(); i++) {
			double cos = 0, sin = 0;
			for (int j=0; j<edge_neighbor_indices[i].length; j++) {
				int index = edge_neighbor_indices[i][j];
				// The lookup uses the stored Vertex.index, so indices must equal positions in
				// mesh.vertices.
				Vertex w = mesh.vertices(index);
				cos += Tcs[i][0][j*2]*w.x + Tcs[i][0][j*2+1]*w.y;
				sin += Tcs[i][1][j*2]*w.x + Tcs[i][1][j*2+1]*w.y;
			}
			
			// Dividing by the length of (c, s) removes scale and keeps only rotation; for example,
			// c = 0 and s = 2 become (0, 1), which turns a rest edge (1, 0) into (0, -1).
			double l = Math.sqrt(cos*cos+sin*sin);
			cos /= l; sin /= l;
			rotated_edge_vectors[i] = new Vector2D(cos*original_edge_vectors[i].x+sin*original_edge_vectors[i].y, -sin*original_edge_vectors[i].x+cos*original_edge_vectors[i].y);
		}
		
		return rotated_edge_vectors;
	}

	 /**
	  * The format is a header line "rows cols" followed by one whitespace-separated row per line.
	  * It throws an IOException on any parse error.
	  */
	 static double[][] load_matrix(BufferedReader in) throws IOException {
		try {
			String line = in.readLine();
			StringTokenizer st = new StringTokenizer(line);
			int n = new Integer(st.nextToken());
			int m = new Integer(st.nextToken());
			double[][] A = new double[n][m];
			for (int i=0; i<A.length; i++) 
			{
				line = in.readLine();
				st = new StringTokenizer(line);
				for (int j=0; j<A[i].length; j++) {
					A[i][j] = new Double(st.nextToken());
				}
			}
			return A;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
}
