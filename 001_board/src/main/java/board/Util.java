/*
 * Static helpers for raw ArrayList lists and for file output: copying, joining, interleaving,
 * reversing, set-like tests by equals, sorting through an array, a non-negative modulo, and
 * writing matrices or text lines to a file.
 */
package board;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Util {

	/**
	 * Each row becomes one line with every value preceded by a space; an IOException is printed
	 * and swallowed, which can leave a partial file.
	 */
	static void store (double[][] m, String filename) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			for(int i=0; i<m.length; i++) {
				for(int j=0; j<m[i].length; j++) {
					out.write(" "+m[i][j]);
				}
				out.newLine();
			}
			out.flush();
			out.close();
		} catch( IOException e) {System.out.print("IO Error "+e); }
	}
	
	/* Interleave the elements of two Vectors */
	public static ArrayList stitchVector(ArrayList vector0, ArrayList vector1)
	{
		// E.g. [a,b,c] and [x] give [a,x,b,c]: once the shorter list ends, the rest of the longer
		// one follows in order.
		ArrayList new_vector = new ArrayList();
		for (int i = 0; i < Math.max(vector0.size(), vector1.size()); i++) {
			if (i < vector0.size()) new_vector.add(vector0.get(i));
			if (i < vector1.size()) new_vector.add(vector1.get(i));
		}
		return new_vector;
	}
	
	/* Append a Vector to the end of another Vector */
	public static ArrayList appendVector(ArrayList vector0, ArrayList vector1)
	{
		// vector0 is changed in place, and that same list is returned.
		int size = vector1.size();
		for (int i = 0; i < size; i++) {
			vector0.add(vector1.get(i));
		}
		return vector0;
	}

	/**
	 * Every element must be a String, or the cast throws; IO errors are only printed.
	 */
	static void store (ArrayList lines, String filename) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			for(int i=0; i<lines.size(); i++) {
				out.write((String)lines.get(i));
				out.newLine();
			}
			out.flush();
			out.close();
		} catch( IOException e) {System.out.print("IO Error "+e); }
	}	
	
	public static ArrayList sort(ArrayList vector, Comparator comparator)
	{
		Object[] o = new Object[vector.size()];
		for (int i = 0; i < vector.size(); i++) o[i] = vector.get(i); 

		// Arrays.sort on objects is stable, so equal elements keep their input order; the input
		// list is left as it is.
		Arrays.sort(o, comparator);

		ArrayList result = new ArrayList();	
		for (int i = 0; i < o.length; i++) {
			result.add(o[i]);
		}

		return result;
	}
	
	public static ArrayList reverseVector(ArrayList vector)
	{
		ArrayList new_vector = new ArrayList();
		int size = vector.size();
		for (int i = 0; i < size; i++) {
			new_vector.add(vector.get(size - i - 1));
		}	
		return new_vector;
	}	
	
	/* Warning: Don't use this for arraylist of arraylist. */
	public static ArrayList duplicateVector(ArrayList vector)
	{
		// ArrayList.clone is shallow, so elements, including nested lists, are shared with the
		// source.
		return (ArrayList)vector.clone();
	}
	
	/* Remove items in vector1 (set) from vector0 
	 */
	public static ArrayList subtractVector(ArrayList vector0, ArrayList vector1)
	{
		ArrayList vector = new ArrayList();
		
		// Keeps vector0's order and its duplicates; membership goes through equals by way of
		// contains, so the cost grows with the product of the two sizes.
		for (int i = 0; i < vector0.size(); i++) {
			Object element = vector0.get(i);
			if (!vector1.contains(element))	vector.add(element); 
		}		
		
		return vector;
	}
	
	public static ArrayList connectVector(ArrayList vector0, ArrayList vector1)
	{
		ArrayList new_vector = Util.duplicateVector(vector0);
		int size = vector1.size();
		for (int i = 0; i < size; i++) {
			new_vector.add(vector1.get(i));
		}
		
		return new_vector;
	}
		
	public static boolean equivalentVector(ArrayList v0, ArrayList v1)
	{
		// Checks only that the sizes match and that each element of v0 appears in v1, so [a,a,b]
		// and [a,b,b] count as equivalent.
		if (v0.size() != v1.size())	return false;
		
		for (int i = 0; i < v0.size(); i++) {
			Object a = v0.get(i);
			
			if (!v1.contains(a)) return false;
		}
		
		return true;
	}
	
	public static ArrayList appendVectorWithoutDuplication(ArrayList vector0, ArrayList vector1)
	{
		int size = vector1.size();
		for (int i = 0; i < size; i++) {
			// Added elements join vector0 at once, so a value repeated within vector1 is added
			// only once.
			if (!vector0.contains(vector1.get(i))) vector0.add(vector1.get(i));
		}
		return vector0;
	}	
	
	
	/* Return value is between 0 and m-1 (including both) */
	public static int mod(int n, int m)
	{
		// A zero modulus prints a message and returns 0.
		if (m == 0) { System.out.println("Util.mod by 0"); 	return 0; }
		
		// Steps by m until n falls in 0..m-1; e.g. mod(-1,5) is 4 and mod(7,5) is 2. The number of
		// steps grows with |n|/m.
		while (true) {
			if ((n >= 0) && (n < m)) return n;
			if (n >= m) n -= m;
			if (n < 0) n += m;
		}
	}
	
	/* Check if vector a is subset of vector b */
	public static boolean isSubsetVector(ArrayList a, ArrayList b)
	{
		for (int i = 0; i < a.size(); i++) {
			if (!b.contains(a.get(i))) return false;
		}

		return true;		
	}
	
	public static void printVector(ArrayList vector)
	{
		int size = vector.size();
		
		for (int i = 0; i < size; i++) {
			// Each element is preceded by a comma, so [a,b] prints ,a,b.
			System.out.print("," + vector.get(i));
		}
		
		System.out.println("");
	}
	


}
