/*
 * Writes a sequence of recorded drawings out as a Flash (SWF) movie, one frame per list of
 * records. store opens the stream and builds the Movie. setRecords turns each record's serialized
 * visuals into one Shape per record, and setVisual adds each Area as a filled path and each Stroke
 * as an outlined path. The Shape subclass from createShape converts the coordinates into integer
 * twip deltas when the movie is written.
 */
package board;

import com.anotherbigidea.flash.interfaces.SWFVectors;
import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.Instance;
import com.anotherbigidea.flash.movie.Movie;
import com.anotherbigidea.flash.movie.Shape;
import com.anotherbigidea.flash.structs.AlphaColor;
import com.anotherbigidea.flash.structs.Color;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SWFUtil
{
	private static final int DEFAULT_FILL_STYLE = 1;
	private static final int DEFAULT_LINE_STYLE = 1;

	private static final int    DEFAULT_FRAME_RATE = 12;
	private static final Color DEFAULT_BACKGROUND = new Color(255,255,255);
	
	/**
	 * Only Chain visuals draw anything: an Area gets a fill on its right side, and any other Chain
	 * is cast to Stroke and outlined.
	 */
	private static void setVisual(Visual visual, Shape shape, Rectangle size)
	{
		if (visual instanceof Chain)
		{
			final Chain chain = (Chain) visual;
			final Color color = toSWFColor(chain);
			if (chain instanceof Area)
			{
				shape.defineFillStyle(color);
				shape.setRightFillStyle(DEFAULT_FILL_STYLE);
			}
			else
			{
				// Line width is the stroke's diameter rounded to whole units, so a radius of 1.3
				// gives round(2.6) = 3.
				shape.defineLineStyle((int) Math.round(2*((Stroke)chain).radius), color);
				shape.setLineStyle(DEFAULT_LINE_STYLE);
			}

			// Points are shifted by the rectangle's origin so that size.x, size.y lands at the
			// movie's top left; a point at (110, 60) with size at (100, 50) becomes (10, 10).
			final List points = chain.getPoints();
			for (int i=0; i < points.size(); i++)
			{
				final Vertex2D p = (Vertex2D) points.get(i);
				p.x -= (double) size.x;
				p.y -= (double) size.y;
			}
			Vertex2D point = (Vertex2D) points.get(0);
			// A one-point Stroke would give a zero-length path, so it is drawn as a small cross
			// instead.
			if ((points.size() == 1) && (chain instanceof Stroke))
				setDot(point,((Stroke)chain).radius,color,shape);
			else
			{
				shape.move(point.x,point.y);
				for (int i=1; i < points.size(); ++i)
				{
					point = (Vertex2D) points.get(i);
					shape.line(point.x,point.y);
				}
				// A loop repeats its first point so the path closes on itself.
				if (chain.is_loop())
				{
					point = (Vertex2D) points.get(0);
					shape.line(point.x,point.y);
				}
			}
		}
	}

	public static void store(List[] records, String fileName, Rectangle size,
						     	int frameRate, boolean loop)
		throws IOException
	{
		store(records, new File(fileName), size, frameRate, loop);
	}

	public static void store(List[] records, File file, Rectangle size,
						     	int frameRate, boolean loop)
		throws IOException
	{
		final FileOutputStream out = new FileOutputStream(file);
		try
		{
			store(records, out, size, frameRate, loop);
		}
		finally {
			out.close();
		}
	}

	public static void store(List[]     records,
						     OutputStream  out,
							 Rectangle     size,
							 int           frameRate,
							 boolean       loop)
		throws IOException
	{
		final Movie movie = new Movie();
		movie.setWidth(size.width);
		movie.setHeight(size.height);
		movie.setFrameRate(frameRate);
		movie.setBackColor(DEFAULT_BACKGROUND);
		Frame frame = null;
		List instances = null;
		// Each record list becomes its own frame; the instances placed in the previous frame are
		// removed first, so a frame shows only its own records instead of piling up earlier ones.
		for (int i=0; i < records.length; i++)
		{
			frame = movie.appendFrame();
			if (instances != null)
				for (int j=0; j < instances.size(); ++j)
					frame.remove((Instance) instances.get(j));
			instances = setRecords(frame, records[i], size);
		}

		if (!loop)
			frame.stop();

		movie.write(out);
	}

	private static void setDot(final Vertex2D point,
								final double radius,
								final Color color,
								final Shape shape)
	{
		// Each cross arm reaches a tenth of the radius but at least 0.15 each way; a radius of 1
		// gives r = 0.15, so both arms span 0.3 units centred on the point.
		final double r = Math.max(radius/10, 0.15);
		double gap = r*2;
		shape.move(point.x-r,point.y);
		shape.line(point.x-r+gap,point.y);
		shape.move(point.x,point.y-r);
		shape.line(point.x,point.y-r+gap);
	}

	/**
	 * Every record gets one Shape holding all of its visuals, placed at 0,0 because setVisual has
	 * already shifted the coordinates; store uses the returned instances to remove them in the
	 * next frame.
	 */
	private static List setRecords(Frame frame, List records, Rectangle size)
	{
		List instances = new ArrayList();
		for (int i=0; i < records.size(); ++i)
		{
			List visuals         =
					((Record) records.get(i)).serializeVisuals(true);
			Shape    shape  		 = createShape();
			for (int j=0; j < visuals.size(); ++j)
				setVisual((Visual) visuals.get(j), shape, size);
			instances.add(frame.placeSymbol(shape,0,0));
		}
		return instances;
	}

	private static Shape createBorder(int[]  border,
										Color color)
	{
		Shape shape = createShape();
		shape.defineLineStyle(1.0,color);
		shape.setLineStyle(DEFAULT_LINE_STYLE);
		shape.move(border[0],border[1]);
		shape.line(border[2],border[1]);
		shape.line(border[2],border[3]);
		shape.line(border[0],border[3]);
		shape.line(border[0],border[1]);
		return shape;
	}

	private static Shape createShape()
	{
		// The override replaces the library's vector output: coordinates are multiplied by 20 to
		// give SWF twips and rounded to the integers SWFVectors takes.
		return new Shape()
		{
			protected void writeVector(final SWFVectors vecs, final Object element)
				throws IOException
			{
				if  (element instanceof Shape.Move)
				{
					final Shape.Move move = (Shape.Move) element;
					currx = move.getX()*20;
					curry = move.getY()*20;
					vecs.move(
						(int) java.lang.Math.round(currx),
						(int) java.lang.Math.round(curry));
				}
				else if (element instanceof Shape.Line)
				{
					final Shape.Line line = (Shape.Line) element;
					final double xx = line.getX()*20;
					final double yy = line.getY()*20;
					// Deltas are taken between rounded absolute positions, not by rounding each
					// raw delta, so rounding error does not build up along a path: 0.26 to 0.52
					// units gives twips 5 to 10, a delta of 5.
					vecs.line(
						(int) java.lang.Math.round(xx)-
						(int) java.lang.Math.round(currx),
						(int) java.lang.Math.round(yy)-
						(int) java.lang.Math.round(curry));
					currx = xx;
					curry = yy;
				}
				else if (element instanceof Shape.Curve)
				{
					final Shape.Curve curve = (Shape.Curve) element;
					final double xx  = curve.getX()*20;
					final double yy  = curve.getY()*20;
					final int cxx = (int)
							java.lang.Math.round(curve.getControlX()*20);
					final int cyy = (int)
							java.lang.Math.round(curve.getControlY()*20);
					// A curve is emitted as two deltas, current point to control point and control
					// point to anchor, both from rounded positions.
					vecs.curve(
							cxx-(int) java.lang.Math.round(currx),
							cyy-(int) java.lang.Math.round(curry),
							(int) java.lang.Math.round(xx)-
							cxx,
							(int) java.lang.Math.round(yy)-
							cyy);
					currx = xx;
					curry = yy;
				}
			}
		};
	}

	private static Color toSWFColor(Visual visual)
	{
		java.awt.Color color  = (visual instanceof Area) ?
			((Area) visual).color :
			((Stroke) visual).color;
		return new AlphaColor(color.getRed(),color.getGreen(),
				color.getBlue(),color.getAlpha());
	}
}
