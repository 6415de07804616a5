/*
 * Finds the outline of the foreground shape in an image and shows it over the image in a Swing
 * panel. The constructor copies the image into an RGB buffer and calls trace. trace sets pixels
 * matching the corner-sampled background colour to black and the rest to non-black, then blurs.
 * calcSegments then runs MarchingSquares on the black versus non-black mask, links the segments
 * into chains, keeps the longest as contour, smooths it twice and thins it. paintComponent draws
 * the image and the contour, and pressing the mouse repaints.
 */
package telrorel;

import board.Edge2D;
import board.Vector2D;
import board.Vertex2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Tracer extends JPanel implements MouseListener {

	Image image;
	BufferedImage bimg;
	public int width, height;
	/**
	 * angleT and distanceT are the limits calcSegments passes to simplifyContourIter; the
	 * one-argument constructor uses 60 and 40.
	 */
	int angleT;
	int distanceT;
    ArrayList segments = new ArrayList();
    /**
     * Ordered Vertex2D list in pixel coordinates, read by paintComponent and returned by
     * getContour; calcSegments replaces it on each run.
     */
    ArrayList contour = new ArrayList();
    
	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		repaint();
	}

	public Tracer( Image image ) {
		this(image, 60, 40);
	}

	public void mouseReleased(MouseEvent e) {}

	public Tracer(Image image, int angleT, int distanceT ) {
		
		this.image = image;
		this.angleT = angleT;
		this.distanceT = distanceT;
		this.width = image.getWidth(this);
		this.height = image.getHeight(this);

		setSize( width, height );
		bimg = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );

		Graphics g = bimg.getGraphics();
		g.drawImage( image, 0, 0, this );

		// The whole pipeline runs inside the constructor, so width, height and bimg must be set
		// before this call.
		trace();
	}
    
    public ArrayList getContour() {
        return contour;
    }
    
    void simplifyContour() {
        // Collected first and removed afterwards so the indices used by the scan stay stable;
        // removal is by object, matching via equals.
        ArrayList remove = new ArrayList();
        int n = contour.size();
        for( int i = 0; i < contour.size(); i++ )
        {
           Vertex2D a = (Vertex2D) contour.get( i % n );
           Vertex2D b = (Vertex2D) contour.get( (i+1) % n );
           Vertex2D c = (Vertex2D) contour.get( (i+2) % n );
           Vector2D u = Vector2D.subtract( a, b );
           Vector2D v = Vector2D.subtract( b, c );
           // A |cos| above 0.97 means a, b and c are nearly collinear, so b is dropped.
           if( Math.abs( Vector2D.cos( u, v ) ) > 0.97 )
            remove.add( b );
        }
        
        System.out.println("Remove: " + remove.size() );
        
        for( int i = 0; i < remove.size(); i++ )
            contour.remove( remove.get(i) );
        
        double rate = 1.0;
        
        remove = new ArrayList();
        n = contour.size();
        double dist = 0;
        int lastremove = 0;
        for( int i = 1; i < contour.size(); i++ )
        {
           Vertex2D a = (Vertex2D) contour.get( i-1 );
           Vertex2D b = (Vertex2D) contour.get( i );
           dist += Vector2D.distance( a.x, a.y, b.x, b.y );  
           // Drops vertices until the path since the last kept one reaches rate. With steps of
           // 0.5, the first vertex after a kept one is dropped at 0.5, the next is kept at 1.0,
           // and the sum restarts.
           if( dist < rate  )
           {
                lastremove = i;
                remove.add( b );
           }
           else
           {
                dist = 0;               
           }
        }
        
        System.out.println("Remove: " + remove.size() );
        
        for( int i = 0; i < remove.size(); i++ )
            contour.remove( remove.get(i) );
    }
	
	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}
	
	/**
	 * Returns the most frequent RGB value in the top-left and bottom-right 20x20 blocks, 800
	 * samples in all; images narrower or shorter than 20 fall back to the top-left pixel.
	 */
	int getBackgroundColor() {

		int side = 20;

		if (width < side || height < side) {
			return bimg.getRGB(0, 0);
		}

		// get values in corners
		double[] colors = new double[side * side * 2];
		int count = 0;

		for (int i = 0; i < side; i++)
			for (int j = 0; j < side; j++) {
				colors[count] = bimg.getRGB(i , j);
				count++;
			}
		for (int i = 0; i < side; i++)
			for (int j = 0; j < side; j++) {
				colors[count] = bimg.getRGB(width - 1 - i, height - 1 - j);
				count++;
			}

		Stats st = new Stats(colors);

		// RGB ints fit exactly in a double, so the cast back loses nothing; ties go to the value
		// met first in the top-left block, since Stats.getMode keeps the earlier of equal counts.
		return (int)st.getMode();
	}
	
	void simplifyContourIterOLD( double cosThresh, double maxDist )
	{
		boolean done = false;
		
		// Restarts the scan after each single removal, since indices shift, and stops after a pass
		// removes nothing.
		do
		{
			done = true;
			int n = contour.size();
			
			if( n < 4 ) // keep some contour, if line can not be fit using a polygon
				return;
			
			for( int i = 0; i < n; i++ )
			{
			   Vertex2D a = (Vertex2D) contour.get( i % n );
			   Vertex2D b = (Vertex2D) contour.get( (i+1) % n );
			   Vertex2D c = (Vertex2D) contour.get( (i+2) % n );
			   
			   Vector2D u = Vector2D.subtract( a, b );
			   Vector2D v = Vector2D.subtract( b, c );
			   
			   double dist = Vector2D.distance( a.x, a.y, c.x, c.y );
			   
			   // b is removed only when its neighbours a and c lie within maxDist and the turn at
			   // b is near straight by cosThresh.
			   if( dist <= maxDist && Math.abs( Vector2D.cos( u, v ) ) > cosThresh )
			   {				
				   contour.remove( (i + 1) % n );
				   done = false;
				   break;
			   }
			}
		}
		while( done == false );
	}	
	
	void smoothContour() {
		
		int n = contour.size();
		// Averages read from this copy, so every new vertex uses original positions rather than
		// ones already moved in this pass.
		ArrayList bkcontour = new ArrayList( contour.size() );

		for (int i = 0; i < contour.size(); i++) {
			bkcontour.add(contour.get(i));
		}

		for (int i = 0; i < contour.size(); i++) {
			Vector2D a = (Vector2D) bkcontour.get(i % n);
			Vector2D b = (Vector2D) bkcontour.get((i + 1) % n);
			Vector2D c = (Vector2D) bkcontour.get((i + 2) % n);
			
			// Wraps around, treating contour as closed; for example (0,0),(3,0),(3,3) moves the
			// middle vertex to (2,1).
			Vector2D mv = Vector2D.add( a, b, c );
			mv.multiply( 1.0/3.0 );
			
			contour.set( (i+1)%n, new Vertex2D( mv ) );			
		}
	}
	
	void calcSegments() {
        
        ArrayList chains, chain;
        Edge2D newseg, seg;
        Vertex2D startv, endv, tp;
        boolean addedSeg;
        
        segments = new ArrayList();
        contour = new ArrayList();
        
	    double [][] data = new double[width][height];
	    
	    for( int i = 0; i < width; i++ )
	        for( int j = 0; j < height; j++ )
	        {
	            // Only pixels still exactly black after the blur become 0; the MarchingSquares
	            // threshold of 0.5 then separates black from everything else.
	            if( bimg.getRGB(i, j) == Color.black.getRGB() )
	                data[i][j] = 0;
	            else
	                data[i][j] = 1;
	        }
	    
	    
	    MarchingSquares ms = new MarchingSquares( data, 0.5 );
	    
	    // Copied so the chain building can empty it without touching ms.segments, which is
	    // restored at the end.
	    segments = new ArrayList( ms.segments );
	    chains = new ArrayList();
                
        System.out.println( "segs found: " + segments.size() );
                
        //try building chains
        
        while( segments.size() > 0 )
        {
            // Greedy chaining: each chain starts from the first unused segment, then keeps
            // attaching any segment that touches either end, restarting the scan after each one,
            // until none fits.
            chain = new ArrayList();

            chains.add( chain );
            newseg = (Edge2D) segments.get( 0 );
            segments.remove( 0 );
            
            chain.add( newseg.start );
            chain.add( newseg.end );
            
            addedSeg = true;
            
            while( addedSeg )
            {
                addedSeg = false;
                
                startv = (Vertex2D) chain.get( 0 );
                endv = (Vertex2D) chain.get( chain.size()-1 );

                for( int i = 0; i < segments.size(); i++ )
                    {
                        seg = (Edge2D) segments.get( i );

                        if( Edge2D.touch( seg, startv ) )
                        {
                            // tp is the endpoint lying on startv (seg.start unless seg.end has
                            // startv's position); the other endpoint is prepended.
                            tp = seg.start;

                            if( startv.same_position( seg.end ) )
                                tp = seg.end;

                            chain.add( 0, seg.get_the_other_vertex( tp ) );
                            segments.remove( i );
                            addedSeg = true;
                            break;
                        }
                        else if( Edge2D.touch( seg, endv ) )
                        {
                            tp = seg.start;

                            if( endv.same_position( seg.end ) )
                                tp = seg.end;

                            chain.add( seg.get_the_other_vertex( tp ) );
                            segments.remove( i );
                            addedSeg = true;
                            break;
                        }
                    }
            }
        }
        
        int longestLength = 0;
        int longestChain = -1;
        
        // Longest is measured by vertex count; strict > keeps the earliest chain on a tie.
        for( int c = 0; c < chains.size(); c++ )
        {
            chain =  (ArrayList) chains.get( c );
            
            if( chain != null )
                if( chain.size() > longestLength )
                {
                    longestChain = c;
                    longestLength = chain.size();
                }
        }
        
        segments = ms.segments;
        // With no segments longestChain stays -1 and the contour stays empty.
        if( longestChain >= 0 )
            contour = (ArrayList) chains.get( longestChain );
        
        System.out.println( "longest: " + contour.size());
        
        smoothContour();
        smoothContour();
        
        simplifyContourIter( angleT, distanceT );
    }
	
	/* 	
	 * Accumulates the angle and distance along the contour and keeps a vertex only when the
	 * cumulative angle or the cumulative distance exceeds its threshold
	 * */
	void simplifyContourIter(  double angleThres, double maxDist ) {

		boolean done = false;
		ArrayList simContour = new ArrayList();
		double cumAngle = 0;
		double cumDist = 0;
		
		int n = contour.size();
		
		// Fewer than 4 vertices are kept unchanged.
		if( n < 4 ) // keep some contour, if line can not be fit using a polygon
			return;
		
		for (int i = 0; i < n; i++) {
			Vertex2D a = (Vertex2D) contour.get(i % n);
			Vertex2D b = (Vertex2D) contour.get((i + 1) % n);
			Vertex2D c = (Vertex2D) contour.get((i + 2) % n);
			
			Vector2D u = Vector2D.subtract(a, b);
			Vector2D v = Vector2D.subtract(b, c);
			
			// Adds the a-to-c span and the get_angle180 value for the turn at b. When either sum
			// passes its limit, b is kept and both sums restart, while vertices that never trigger
			// are dropped. On a straight run with a-to-c spans of 2 and maxDist 40, and the angle
			// sum below its limit, the distance sum first passes 40 at 42, so one vertex in 21 is
			// kept.
			cumDist += Vector2D.distance(a.x, a.y, c.x, c.y);
			cumAngle += u.get_angle180( v );
			
			if ( cumAngle > angleThres || cumDist > maxDist ) {
				simContour.add( contour.get((i + 1) % n) );				
				cumDist = 0;
				cumAngle = 0;
			}
		}		
		contour = simContour;
	}
			
	public void paintComponent(Graphics g) {

		g.setColor( getBackground() );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		
		// mult scales image and contour together; 1 draws at pixel size.
		int mult = 1;
        
        // draw image
		g.drawImage( image, 0, 0, width*mult, height*mult, this);
		
		// draw contours
		g.setColor(Color.red);
        // Drawn as an open polyline: no edge runs from the last vertex back to the first, and the
        // 3x3 black marker goes on each segment's start.
        for( int i = 1; i < contour.size(); i++ ) {
            g.setColor(Color.red);
            Vertex2D v0 = (Vertex2D) contour.get( i-1 );
            Vertex2D v1 = (Vertex2D) contour.get( i );
            g.drawLine((int)(v0.x*mult), (int)(v0.y * mult), (int)(v1.x * mult), (int)(v1.y * mult) );
            g.setColor( Color.black);
            g.fillRect( (int)(v0.x * mult) -1 , (int)(v0.y * mult) -1, 3, 3);
        }       
	}

	void trace() {
        
        // background pixels become 0, all others 255
		int background = getBackgroundColor();
		int fore = 255;
		
		// Exact match against the background colour; matches become 0 (black) and all others 255,
		// which in an RGB int is pure blue.
		for (int r = 0; r < height; r++)
			for (int c = 0; c < width; c++) {
				if( bimg.getRGB( c, r ) == background )
					bimg.setRGB(c, r, 0);
				else
					bimg.setRGB(c, r, 255);
			}
		
		float [] boxKernel = new float[ 100 ];
        
        for( int i = 0; i < 100; i++ )
            boxKernel[ i ] = 0.1f;
		
        float [] gausKernel = {       
                0f,      0f,      0.0002f, 0f,      0f, 
                0f,      0.0113f, 0.0837f, 0.0113f, 0f,
                0.0002f, 0.0837f, 0.6187f, 0.0837f, 0.0002f,
                0f,      0.0113f, 0.0837f, 0.0113f, 0f,
                0f,      0f,      0.0002f, 0f,      0f           
        };
        
        BufferedImageOp gausOp = 
            new ConvolveOp( new Kernel( 5, 5, gausKernel ) );
        
        BufferedImageOp boxOp =
            new ConvolveOp( new Kernel( 10, 10, boxKernel ) );
        
		// ConvolveOp built this way zero-fills pixels within 2 of the border, so that frame comes
		// out black and reads as 0 in calcSegments.
		bimg = gausOp.filter( bimg, null );
        calcSegments();
	}
}
