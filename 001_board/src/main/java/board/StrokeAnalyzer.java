/*
 * Static geometry helpers for pen strokes held as lists of Vertex2D: they measure length, area and
 * point distance, resample a polyline by point count or step length, smooth it, find and split at
 * corners, and draw it. Resampling walks the polyline keeping a running arc length d and the arc
 * length t_p at the current segment's start, emitting an interpolated point each time d reaches
 * the next target s_p. The corner-aware resamplers take pieces from get_corner_indices, resample
 * each piece and set the corner flag on its last point. split_at_corners cuts a Stroke where that
 * flag is set and clears it.
 */
package board;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public class StrokeAnalyzer
{



/**
 * Smallest distance from p to any vertex of ss, not to the segments between them; -1 marks
 * "nothing yet" and is returned for an empty list.
 */
public static double distance(ArrayList ss, Vertex2D p){
    double min=-1;
    for(int i=0; i<ss.size(); i++){
 	    Vertex2D vv=(Vertex2D)ss.get(i);
	    double d=Vertex2D.distance( vv,  p);
        if( min==-1 || min > d )
            min=d;
    }
    return min;
}

public static Stroke resample_by_number(Stroke s, double total_points)
{
	return new Stroke( resample_by_number(s.points, total_points ), s);
}

/**
 * Yields total_point+1 points: the first, total_point-1 interior points and the last; e.g. length
 * 10 with total_point 5 gives unit 2 and points at 0,2,4,6,8,10. Lists of 0 or 1 points come back
 * as the same object.
 */
public static ArrayList resample_by_number(ArrayList s, double total_point)
{
	if(s.size()<=1)
		return s;
	double total_distance= get_length( s );
	double unit=total_distance/total_point;
    Vertex2D vv0=(Vertex2D)s.get(0);
    Vertex2D vv1=(Vertex2D)s.get(s.size()-1);

    ArrayList rs=new ArrayList();
    rs.add(vv0);

	double d=0.0, t_p=0.0;
	Vertex2D p1, p2;
	p1=vv0;
	double s_p=unit;
    int count=0;
	for(int i=1; i!=s.size(); i++){
		p2=(Vertex2D)s.get(i);
		d+=Vertex2D.distance( p1, p2);
		while( d>=s_p ){
            // t_p is the arc length at p1 and d the arc length at p2, so the fraction places the
            // target inside this segment; t_p=3, d=5, s_p=4 gives 0.5, the segment's midpoint.
            Vertex2D vnew= Vertex2D.interpolate(p1, p2, (s_p-t_p)/(d-t_p));
            rs.add(vnew);
			s_p+=unit;
            count++;
            // This break leaves only the while loop; the check below also leaves the for loop, so
            // rounding error cannot add an extra point before the appended end point.
            if(count==total_point-1)
                break;
		}
        if(count==total_point-1)
    	    break;

		p1=p2;
		t_p=d;
	}
    rs.add(vv1);
	return rs;
}



/**
 * dm[i] is the cosine of the angle at point i between the points two steps back and two ahead. A
 * corner is a local maximum with cosine at least -0.5, i.e. angle at most 120 degrees; on a
 * plateau only the first point qualifies. Candidates run from 3 to size-4 so both neighbours' dm
 * are filled. The result always starts with 0 and ends with size-1.
 */
public static int[] get_corner_indices(ArrayList s){
 	ArrayList rs=new ArrayList();
    double dm[] = new double[s.size()];
    for(int i=2; i< s.size()-2; i++){
        Vertex2D p0=(Vertex2D) s.get(i-2);
        Vertex2D p1=(Vertex2D) s.get(i);
        Vertex2D p2=(Vertex2D) s.get(i+2);
        Vector2D v1 = new Vector2D(p1, p0);
        Vector2D v2 = new Vector2D(p1, p2);
        dm[i] = Vector2D.cos( v1, v2 ); 
    }
    Vertex2D pf= (Vertex2D)s.get(0);
    for(int i=3; i< s.size()-3; i++){
        if( (dm[i]>=-0.5)&&(dm[i]>dm[i-1])&&(dm[i]>=dm[i+1]) )
            rs.add( new Integer(i) );
    }
    int[] iis = new int[ rs.size() + 2];
    iis[0]=0;
    for(int i=0; i<rs.size(); i++){
        iis[i+1] = ((Integer)rs.get(i)).intValue();
    }
    iis[rs.size() + 1] = s.size() -1;
    return( iis ); 
}


/**
 * Scales each coordinate by 5 into new vertices in a Stroke made with the no-argument constructor;
 * the input points are left as they are.
 */
public static Stroke enlarge(Stroke s) {
    Stroke new_s= new Stroke();
	for(int i=0; i<s.points.size(); i++){
		Vertex2D v= (Vertex2D)s.points.get(i);
		v= new Vertex2D( v.x * 5, v.y * 5);
        new_s.addPoint(v);
	}
    return( new_s );
}

/**
 * Pairs each vertex with its predecessor, the last vertex preceding the first, so the polygon is
 * treated as closed; with the usual 2D cross product this is the shoelace sum, twice the signed
 * area. An empty list throws.
 */
public static double calculate_area(ArrayList s){
    Vertex2D v0= (Vertex2D)s.get( s.size() -1 );
    double total_area =0;
    for(int i=0; i<s.size(); i++){
        Vertex2D v= (Vertex2D)s.get(i);
        total_area += Vector2D.cross_product( v0,  v);
        v0 = v;
    }
    return( total_area );
}
//##get length

public static double get_length(ArrayList s)
{   
	// Sum of segment lengths; 0 for lists of 0 or 1 points.
	double total_length = 0.0;
    for(int i=0; i<s.size()-1; i++){
        Vertex2D p1=(Vertex2D)s.get(i);
        Vertex2D p2=(Vertex2D)s.get(i+1);
        total_length += Vertex2D.distance(p1, p2);
    }
    return( total_length );
}
public static Stroke resample_by_length_stable(Stroke s, double unit_length)
{
	return new Stroke( resample_by_length_stable(s.points, unit_length ), s);
}

/**
 * Fixed step with no count limit, so the gap before the appended last point may be short: length
 * 10 with step 3 gives points at 0,3,6,9,10. The strict > means a target landing exactly on a
 * vertex is emitted at the start of the next segment with fraction 0, and one at the very end is
 * not duplicated.
 */
public static ArrayList resample_by_length_stable(ArrayList s, double UNIT_LENGTH)
{
	if(s.size()<=2)
		return s;
    Vertex2D vv0= (Vertex2D)s.get(0);
    Vertex2D vv1= (Vertex2D)s.get( s.size()-1 );
    ArrayList rs=new ArrayList();

    rs.add( vv0);
	double d=0.0, t_p=0.0;
	Vertex2D p1, p2;
	p1= vv0;
	double s_p=UNIT_LENGTH;
    int count=0;
	for(int i=1; i!=s.size(); i++){
        p2=(Vertex2D)s.get(i);
		d+=Vertex2D.distance( p1, p2);
		while( d>s_p )
		 {
            Vertex2D vnew = Vertex2D.interpolate(p1, p2, (s_p-t_p)/(d-t_p));
            rs.add(vnew);
			s_p += UNIT_LENGTH;
            count++;
		 }
		p1=p2;
		t_p=d;
	}
    rs.add(vv1);
	return rs;
}

//##remove points closer than 1 to the previously kept point
public static ArrayList remove_duplicated_points(ArrayList ss){
    ArrayList rs=new ArrayList();
	Vertex2D pf = (Vertex2D)ss.get( 0 );
    rs.add(pf);
	for(int i=1; i!= ss.size(); i++){
		Vertex2D v = (Vertex2D)ss.get(i);
		double dm= Vertex2D.distance (pf, v);
		if( dm<1 ) continue;
		else{
		    rs.add(v);
		    pf=v;
		}

	}
    return rs;
}

public static Stroke smooth(Stroke s) {
    return( new Stroke( smooth( s.points ) ) );
}

/**
 * Each interior point becomes the midpoint of itself and its neighbours' average, weights 1/4,
 * 1/2, 1/4; endpoints are copied unchanged.
 */
public static ArrayList smooth(ArrayList s)
{
    ArrayList rs=new ArrayList();
	for(int i=0; i<s.size(); i++){
		Vertex2D pn = (Vertex2D)s.get(i);
		if(i>0 && i<s.size()-1){
			Vertex2D pf = (Vertex2D)s.get(i-1);
			Vertex2D ff = (Vertex2D)s.get(i+1);
			Vector2D a  = Vector2D.multiply( Vector2D.add( pf,  ff ), 0.5);
			a= Vertex2D.mid_point(pn, a);
			rs.add(a);
        }
        else
            rs.add(pn);
	}
	return rs;
}

/**
 * Each flagged point ends one piece and a copy of it starts the next, with the flag cleared on the
 * input vertex first. The last point never splits.
 */
public static ArrayList split_at_corners(Stroke s) {
    ArrayList rs = new ArrayList();
    ArrayList p = new ArrayList();
 	for(int i=0; i<s.number_of_points(); i++){
        Vertex2D v= s.getPoint(i);
        p.add(v);
        if( i==s.number_of_points()-1 )
            break;
		if(!v.corner )
            continue;
		else{   
            rs.add( new Stroke( p, s ));
            v.corner = false;
            p = new ArrayList( );
            p.add( new Vertex2D( v ) );
		}
	}
    rs.add( new Stroke( p, s ));
    return( rs );
}

public static Stroke resample_by_length(Stroke s, double d)
{
	return new Stroke( resample_by_length(s.points, d ), s);
}

public static Stroke smooth_preserve_sharp(Stroke s) {
    return( new Stroke( smooth_preserve_sharp( s.points ) ) );
}

public static ArrayList resample_by_length(ArrayList s, double UNIT_LENGTH)
{
	if(s.size()<=1)
		return s;
	double total_length= get_length( s );
	// Rounds to the nearest count: length 10 with unit 3 gives 3.83, so 3 and spacing 3.33; at
	// least 2.
	int total_point=(int)(total_length/UNIT_LENGTH+0.5);
    if(total_point<2)
        total_point=2;
	return resample_by_number(s, total_point);
}

public static ArrayList smooth_preserve_sharp(ArrayList s)
{
   ArrayList rs = new ArrayList();
	for(int i=0; i<s.size(); i++){
		Vertex2D pn = (Vertex2D)s.get(i);
		// Uses neighbours two away; only when the dot product of the displacements pf→pn and pn→ff
		// is at least 0.5 is the point smoothed, so sharp turns and the first and last two points
		// stay put.
		if(i>1 && i<s.size()-2){
			Vertex2D ff = (Vertex2D)s.get(i+2);
			Vertex2D pf = (Vertex2D)s.get(i-2);
            Vector2D vd0 = new Vector2D( pf, pn );
            Vector2D vd1 = new Vector2D( pn, ff );
            if( Vector2D.dot_product( vd0, vd1 ) >=0.5 ){ 
			    Vector2D a  = Vector2D.multiply( Vector2D.add( pf,  ff ), 0.5);
				a= Vertex2D.mid_point(pn, a);
			    rs.add(a);
            }
            else{
                rs.add(pn);
            }
        }
        else
            rs.add(pn);
	}
	return rs;
}
/**
 * After cleanup, each index i is tested against the last kept index: if some point between them
 * strays from the chord more than maximum_deviation, the farthest one is kept; otherwise i is kept
 * once it lies farther than UNIT_LENGTH from the last kept point. The last point is always
 * appended.
 */
public static Stroke resample_by_checking_deviation(Stroke s, double maximum_deviation, double UNIT_LENGTH)
  {
    if(s.number_of_points()<=2)
	    return s;

    ArrayList sdd=s.points;
    sdd=remove_duplicated_points(sdd);
    sdd=smooth_preserve_sharp( sdd );
    Stroke s2 = new Stroke(sdd, s);

    
    Stroke rs=new Stroke(s2.firstPoint(), s2);
	
	Vertex2D vi = s2.firstPoint();
	int pre_index=0;
    for(int i=2; i<s2.number_of_points(); i++){
	    Vertex2D vf = s2.getPoint(i);
	    int im = find_maximum_deviation_point(pre_index, i, s2, maximum_deviation);
	    if( im!=-1 ){
		    vi = s2.getPoint(im);
		    pre_index=im;
		    rs.addPoint(vi);
	    }
	    else
	    {
	    	double dd = Vertex2D.distance( vi, vf );
	    	if( dd> UNIT_LENGTH ){
	    	    if( i<s2.number_of_points()-1){
	            	vi = s2.getPoint(i);
		        	pre_index=i;
                   	rs.addPoint(vi);
                 }
		    }
	    }
	}
	rs.addPoint( s2.lastPoint() );
	return rs;    
  }

  
 /**
  * Draws consecutive vertices as line segments with coordinates truncated to int.
  */
 public static void paint_stroke(ArrayList ss, Graphics g)
  {
   for(int i=0; i<ss.size()-1; i++){
         Vertex2D vn=(Vertex2D) ss.get(i);
         Vertex2D vf=(Vertex2D) ss.get(i+1);
         g.drawLine((int) vn.x, (int) vn.y, (int) vf.x, (int) vf.y);
  }
 }
public static Stroke resample_by_length_unstable_with_corners(Stroke s, double d)
{
	return new Stroke( resample_by_length_unstable_with_corners(s.points, d ), s);
}

public static ArrayList resample_by_length_loop_with_corners(ArrayList s, double UNIT_LENGTH){
    if( s.size() <=2 )
        return s;
    // Appends the first point to the caller's own list, closing the loop so the final piece runs
    // back to the start.
    s.add( s.get(0) );
    int iis[] = get_corner_indices(s);
    ArrayList rs=new ArrayList();
    rs.add(s.get(0));
    for(int i=0; i< iis.length-1; i++){
        ArrayList sd= new ArrayList();
        for( int j=iis[i]; j<=iis[i+1]; j++)
            sd.add( s.get(j) );
        sd=resample_by_length(sd, UNIT_LENGTH);
        for(int k=1; k< sd.size(); k++)
            rs.add(sd.get(k));
        Vertex2D vp = (Vertex2D)rs.get(rs.size()-1);
        // The marked vertex is the piece's end as returned by resample_by_length, which reuses the
        // input vertex object, so the flag is set on the input too.
        vp.corner=true;
    }
    return( rs );
}

public static ArrayList resample_by_length_unstable_with_corners(ArrayList s, double UNIT_LENGTH){
    if( s.size() <=2 )
        return s;
    int iis[] = get_corner_indices(s);
    ArrayList rs=new ArrayList();
    rs.add(s.get(0));
    for(int i=0; i< iis.length-1; i++){
        ArrayList sd= new ArrayList();
        for( int j=iis[i]; j<=iis[i+1]; j++)
            sd.add( s.get(j) );

        sd=resample_by_length(sd, UNIT_LENGTH);
        for(int k=1; k< sd.size(); k++)
            rs.add(sd.get(k));
        Vertex2D vp = (Vertex2D)rs.get(rs.size()-1);
        vp.corner=true;
    }
    return( rs );
}

//int index of high point

 public static int find_maximum_deviation_point(int pre_index, int current_index, Stroke s, double maximum_deviation)
 {
 	int maximum_index=-1;
	Vertex2D vi = s.getPoint(pre_index);
	Vertex2D vn = s.getPoint(current_index);

	Vector2D vdn = new Vector2D( vi, vn);
    Line2D l= new Line2D( vi, vdn );

	for(int i=pre_index+1; i<current_index; i++){
		Vertex2D vv= s.getPoint(i);
		double dd = l.distance( vv );
		if( dd > maximum_deviation ){ 
		        maximum_deviation= dd;
			    maximum_index=i;
		}
	}
	return (maximum_index);
  }
  
public static Stroke resample_by_length_stable_with_corners(Stroke s, double d)
{
	return new Stroke( resample_by_length_stable_with_corners(s.points, d ), s);
}
public static ArrayList resample_by_length_stable_with_corners(ArrayList s, double UNIT_LENGTH){
    if( s.size() <=2 )
        return s;
    int iis[] = get_corner_indices(s);
    ArrayList rs=new ArrayList();
    rs.add(s.get(0));
    for(int i=0; i< iis.length-1; i++){
        ArrayList sd= new ArrayList();
        for( int j=iis[i]; j<=iis[i+1]; j++)
            sd.add( s.get(j) );

        // Only the last piece uses fixed-step resampling; earlier pieces get even spacing from a
        // rounded count.
        if(i==iis.length-2)
            sd= resample_by_length_stable( sd, UNIT_LENGTH);
        else
            sd=resample_by_length(sd, UNIT_LENGTH);
        for(int k=1; k< sd.size(); k++)
            rs.add(sd.get(k));
        Vertex2D vp = (Vertex2D)rs.get(rs.size()-1);
        vp.corner=true;
    }
    return( rs );
}


//distance between stroke and a point
public static double distance(Stroke s, Point p){
    double min=-1;
    for(int i=0; i<s.points.size(); i++){
	    Vertex2D vv=(Vertex2D)s.points.get(i);
	    double d=Vector2D.distance( vv.x, vv.y, p.x, p.y);
        if( min==-1 || min > d )
            min=d;
    }
    return min;
}
  


};
