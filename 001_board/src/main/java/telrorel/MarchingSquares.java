/*
 * Traces where a 2D grid of values crosses a threshold, producing line segments in grid
 * coordinates. The constructor does all the work: it fills a 16-entry table of unit-cell segments,
 * then for each 2x2 block of samples turns the four threshold tests into a case index and adds
 * that case's segments, shifted to the block, to segments.
 */
package telrorel;

import board.Edge2D;
import board.Vertex2D;

import java.util.ArrayList;

public class MarchingSquares {

    double [][] data;
    double thresh;
    
    public ArrayList segments;
    /**
     * Indexed by case 0 to 15, each entry holds the segments for one cell in local 0..1
     * coordinates; cases 0 and 15 stay empty.
     */
    ArrayList [] cases;
    
    MarchingSquares( double [][] data, double thresh ) {
        
       this.data = data;
       this.thresh = thresh;
       this.segments = new ArrayList();
       
       // Must come first, because doMarchingSquares reads cases.
       initCases();
       doMarchingSquares();
    }
    
    
    void doMarchingSquares() {
        
        for( int i = 1; i < data.length; i++ )
            for( int j = 1; j < data[i].length; j++ ) {
                
                int cellCase = getCase( data[i-1][j-1], data[i][j-1], 
                                       data[i-1][j], data[i][j] );
                
                for( int c = 0; c < cases[ cellCase ].size(); c++ ) {
                    
                    Edge2D seg = (Edge2D) cases[ cellCase ].get( c );
                    // Example: only data[i-1][j-1] above thresh gives case 1, segment
                    // (0,0.5)-(0.5,0); at i=3, j=5 that becomes (2,4.5)-(2.5,4).
                    segments.add( new Edge2D(
                            new Vertex2D( i -1 + seg.start.x , j - 1 + seg.start.y),
                            new Vertex2D( i -1 + seg.end.x , j - 1 + seg.end.y) ) );
                }                
            }
    }
    
    void initCases() {
        
        this.cases = new ArrayList[ 16 ];
        
        for( int i = 0 ; i < 16; i++ )
            cases[i] = new ArrayList( 1 );
        
        Vertex2D s = new Vertex2D( 0.5, 0 );
        Vertex2D t = new Vertex2D( 1, 0.5 );
        Vertex2D u = new Vertex2D( 0.5, 1 );
        Vertex2D v = new Vertex2D( 0, 0.5 );
        
        //0
        cases[1].add( new Edge2D( v, s ) );
        cases[2].add( new Edge2D( s, t ) );
        cases[3].add( new Edge2D( v, t ) );
        cases[4].add( new Edge2D( v, u ) );
        cases[5].add( new Edge2D( s, u ) );
        // Two diagonal corners above thresh get two separate segments.
        cases[6].add( new Edge2D( s, v ) );
        cases[6].add( new Edge2D( t, u ) );
        cases[7].add( new Edge2D( u, t ) );
        //8
        cases[8].add( new Edge2D( u, t ) );
        cases[9].add( new Edge2D( v, u ) );
        cases[9].add( new Edge2D( s, t ) );
        cases[10].add( new Edge2D( s, u ) );
        //11
        cases[11].add( new Edge2D( v, u ) );
        //12
        cases[12].add( new Edge2D( v, t ) );
        //13
        cases[13].add( new Edge2D( s, t ) );
        //14
        cases[14].add( new Edge2D( v, s ) );
    }
    
    
    /** Find the case based on how + and - data is */
    int getCase( double a, double b, double c, double d ) {
        
        // Bits: a=1, b=2, c=4, d=8; a value equal to thresh counts as below.
        int n = 0;
        
        if( a > thresh )
            n++;
        
        if( b > thresh )
            n += 2;
        
        if( c > thresh )
            n += 4;

        if( d > thresh )
            n += 8;
        
        return n;
    }
}
