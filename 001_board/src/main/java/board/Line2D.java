package board;

import java.io.Serializable;

/**
	@memo 	If you would like to check if a certain point is overlapped with this line,
			instead of using this Line2D,
			you can use Edge2D (line segment).
*/

public class Line2D implements Serializable {
	public Vertex2D base;
	public Vector2D direction;

	/**
		Line-line intersection
		If two lines are parallel, returns null.
	*/
	public static Vertex2D cross_point(Line2D v, Line2D u) {
		Vector2D
		v0=v.base, v1=v.direction, u0=u.base, u1=u.direction;
		double
		a= v1.x,
		b=-u1.x,
		c= v1.y,
		d=-u1.y,
		e=u0.x-v0.x,
		f=u0.y-v0.y;
		double det=a*d-b*c;
		// two lines are parallel.
		if (det==0.0)
			return null;
		double
		_a= (d)/det,
		_d= (a)/det,
		_b=(-b)/det,
		_c=(-c)/det,
		t=_a*e+_b*f,
		s=_c*e+_d*f;
		double
		x=v0.x+v1.x*t,
		y=v0.y+v1.y*t;
		return new Vertex2D(x,y);
	}

	public Line2D(Vertex2D _base, Vector2D _direction) {
		base = _base;
		direction = Vector2D.normalize(_direction);
	}

	/**
	@return 	bisector of v0 v1; direction of the vector is not important.
	*/
	public static Line2D get_perpendicular_bisector(Vertex2D v0, Vertex2D v1) {
		Vector2D direction = new Vector2D(v0, v1);
		direction = Vector2D.rotate90(direction);
		Vertex2D mid_point = Vertex2D.mid_point(v0, v1);
		return new Line2D(mid_point, direction);
	}

	/**
	 * direction is normalized in the constructor, so the denominator is 1 unless direction has
	 * zero length, which returns 0.
	 */
	public double distance(Vertex2D node) {
		double
		a = direction.x,
		b = direction.y,
		bunbo=Math.sqrt(a*a+b*b),
		bunshi=+a*(node.y-base.y)-b*(node.x-base.x);
		if (bunbo==0) {
			System.out.println("Error in Line2D.distance");
			return 0;
		}
		else
			return Math.abs(bunshi/bunbo);
	}
}
