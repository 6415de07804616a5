/*
 * Static helpers for a Delaunay triangle-mesh demo. They fall into two groups: AWT drawing
 * routines that animate a DataBox, and geometric predicates used for mesh decisions. Every drawing
 * call maps model coordinates to pixels through NewX/NewY, using the static window and extent
 * fields of JMsetup, a zoom factor (a) and pixel offsets (b and d/e). Many routines call pause,
 * which uses Thread.sleep, so they block the calling thread for the animation's duration.
 * DrawDataBox clears the window and repaints edges, points and queued items, so anything drawn
 * before it is erased.
 */
package garrevia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Polygon;

/**
 * All members are static and the class holds no state of its own; what drawing shares lives in
 * JMsetup and in the showme checkboxes.
 */
class ToolBox
{
    //show the state of FIND/KILL ELEMENT  function
    public static void CheckAllElement(Graphics myg,DataBox d)
    {
        // Slots run up to elequantity+FreeEleQuantity because freed slots stay interleaved with
        // live ones; isFreeEle skips the freed slots.
        for (int i=0;i<d.elequantity+d.FreeEleQuantity;i++)
        {
            if (!d.isFreeEle(i)) 
            {
                for (int j=0;j<3;j++)
                    DrawEdge(myg,-1,d.p,d.e[d.ele[i].edge[j]],Color.red,DrawDelaunay.ptime(),1,0,0);
                // With p=0 the trailing pause sleeps 0 ms. The call clears the screen, so each
                // element's red edges are erased before the next element is shown.
                DrawDataBox(0,myg,d,-1,false,true,1,0,0);
            }
        }
    }
    
    //show the state of FIND/KILL EDGE  function
    public static void CheckAllEdge(Graphics myg,DataBox d)
    {
        // Same slot scan as CheckAllElement, this time over edge slots.
        for (int i=0;i<d.edgequantity+d.FreeEdgeQuantity;i++)
        {            
            if (!d.isFreeEdge(i)) 
            {
                DrawEdge(myg,-1,d.p,d.e[i],Color.red,DrawDelaunay.ptime(),1,0,0);
                for (int j=0;j<2;j++)
                {
                    // An element index of -1 on a side is skipped, so only existing neighbours are
                    // drawn.
                    if (d.e[i].ele(j)!=-1) 
                    {
                        Mypoint[] mp;
                        // A fresh array is needed because DrawElement replaces its entries with
                        // shrunken points; filling it here leaves d.p untouched.
                        mp=new Mypoint[3];
                        for (int k=0;k<3;k++)   mp[k]=d.p[d.ele[d.e[i].ele(j)].point[k]];
                        // The element on side 0 is drawn yellow and the one on side 1 red, with
                        // shrink 1 (unshrunk) and no label.
                        if (j==0) DrawElement(DrawDelaunay.ptime(),myg,mp,d.e[i].ele(j),1,Color.yellow,true,1,0,0,false);
                        if (j==1) DrawElement(DrawDelaunay.ptime(),myg,mp,d.e[i].ele(j),1,Color.red,true,1,0,0,false);
                            pause(DrawDelaunay.ptime());
                    }
                }
                // Repaints the whole DataBox, erasing this edge's highlight before the next edge.
                // Here the offsets passed are 1,1.
                DrawDataBox(0,myg,d,-1,false,true,1,1,1);
            }
            
        }
    }
    
    //place a component in a frame using a GridBagLayout
    public static void addComponent(Frame myf, Component myc, GridBagLayout mygbag, GridBagConstraints mygbc,int rc, int x, int y, int z)
    {
        // Parameter x becomes the column and rc the row, while y becomes gridwidth and z
        // gridheight.
        mygbc.gridx=x;
        mygbc.gridy=rc;
        mygbc.gridwidth=y;
        mygbc.gridheight=z;
        // GridBagLayout.setConstraints stores a copy of the constraints, so callers may reuse one
        // GridBagConstraints object for many components.
        mygbag.setConstraints(myc,mygbc);
        myf.add(myc);
    }
    
    //pause program for t(s)
    public static void pause(double t)
    {
        // Seconds are converted to milliseconds with truncation: 0.05 gives 50 ms, and 0.0001
        // gives 0 ms. An interrupt ends the sleep early and is only printed.
        try
        {  Thread.sleep((int)(t*1000));  }
        catch  (InterruptedException e)
        { System.err.println("Exception"+e.toString()); }
        
    }
    
    //begin screen and title
    public static void DrawTitle(Graphics myg)
    {
        Font f1=new Font("Impact",Font.BOLD,26);    
        Font f2=new Font("Times New Roman",Font.BOLD,12);
        // Holds the fourteen text lines that are slid in below.
        String[] title=new String[14];
        showme.info.setText("HELP");
        title[0]="TRIANGLE";
        title[1]="MESH GENERATE";
        title[2]="This grogram can process:";
        title[3]="a. Input PSLG from screen.";
        title[4]="b. Delaunay all the vertices in PSLG.";
        title[5]="c. Insert PSLG segments and kill the";
        title[6]="   triangles that intersected with.";
        title[7]="d. Remove all the triangles located";
        title[8]="   outside the boundry.";
        title[9]="e. Begin mesh refinement.";
        title[10]="Please input shell edges use";
        title[11]="COUNTERCLOCKWISE direction.";
        title[12]="Use COLCKWISE direction for";
        title[13]="hole edges input.";
        
        
        // Six full-window fills alternate black (even i) and pure red (odd i) at 50 ms each; the
        // 255 assigned on the next line is always overwritten.
        for (int i=0;i<6;i++)
        {
            int j=255;
            if (i%2==1) j=255;
            else        j=0;
            myg.setColor(new Color(j,0,0));
            myg.fillRect(0,0,(int)JMsetup.wh,(int)JMsetup.wv);
            pause(0.05);
        }
        
        // Fades from red to black over 256 steps of 10 ms each, about 2.6 s or more. The letters
        // that follow are erased by redrawing in black, which relies on this black background.
        for (int i=255;i>-1;i--)
        {
            myg.setColor(new Color(i,0,0));
            myg.fillRect(0,0,(int)JMsetup.wh,(int)JMsetup.wv);
            pause(0.01);
        }
        
        // Each letter glides in separately, and each call blocks for its 50 steps; the second
        // argument shifts it horizontally, the third vertically.
        DrawJM(myg,0,-20,"J");
        DrawJM(myg,50,-20,"A");
        DrawJM(myg,100,-20,"V");
        DrawJM(myg,140,-20,"A");
        DrawJM(myg,0,60,"M");
        DrawJM(myg,50,60,"E");
        DrawJM(myg,100,60,"S");
        DrawJM(myg,140,60,"H");
        
        
        pause(2);
        
        myg.setColor(Color.black);
        // Ten passes of vertical black lines spaced 10 px apart, each pass shifted 1 px further
        // right, wipe a fixed 300×300 area regardless of JMsetup.wh.
        for (int i=0;i<10;i++)
        {
            for (int j=0;j<300;j+=10) myg.drawLine(j+i,0,j+i,300);
            pause(0.05);
        }
        
        // The two headline strings slide to baselines 36 and 67.
        DrawTitle(myg,f1,Color.red,title[0],36);
        DrawTitle(myg,f1,Color.red,title[1],67);
        pause(1);
        
        for (int i=2;i<14;i++)
        {
            int j;
            Color c;
            if (i<10 && i>2) { j=1; c=Color.blue;}
            else if (i>9 && i<14) {j=2; c=Color.green;}
            else {j=0;c=Color.yellow;}
            // The baseline is 70+15j+12(i-1)+3(i-2): i=2 gives 82, i=3 gives 112 and i=10 gives
            // 232, so lines within a group sit 15 px apart with an extra 15 px gap between groups.
            DrawTitle(myg,f2,c,title[i],70+15*j+12*(i-1)+3*(i-2));
        }    
        
    }
    
    public static void DrawJM(Graphics myg,int a,int b,String str)//eveyry different letters
    {
        int w,v;
        w=300;
        v=300;
        // The letter starts at (300,300) plus the offset and moves (-5,-3) per step. After 50
        // steps it rests at (50,150) plus the offset, so a=0, b=-20 ends at (50,130).
        for (int i=0;i<50;i++)
        {
            w-=5;
            v-=3;
            myg.setFont(new Font("Impact",Font.BOLD,80));
            myg.setColor(Color.lightGray);
            myg.drawString(str,w+a,v+b);
            // This delay truncates to a 0 ms sleep.
            pause(0.0001);
            // Every frame except the last is overdrawn in black, so only the final position stays
            // visible.
            if(i!=49)
            {
                myg.setColor(Color.black);
                myg.drawString(str,w+a,v+b);
            }
        }    
    }
    
    public static void DrawTitle(Graphics myg,Font fnt,Color c,String str,int a)
    {
        int i;
        myg.setFont(fnt);
        // The string slides left from x=JMsetup.wv to JMsetup.wv-284 at a fixed baseline; the
        // start x is taken from the vertical extent field.
        for (i=0;i<285;i++)
        {
            myg.setColor(c);
            myg.drawString(str,(int)(JMsetup.wv-i),a);
            pause(0.000001);
            if(i!=284) 
            {
                myg.setColor(Color.black);
                myg.drawString(str,(int)(JMsetup.wv-i),a);
            }
        }
    }
    
    //draw a point
    public static void DrawPoint(Graphics myg,int index, Mypoint inMypoint,Color c,double a,double b,double d)
    {
        myg.setColor(c);
        // Draws a 1×1 dot. The +1 is added to model coordinates before mapping, and the -1/+1 are
        // pixel nudges after mapping.
        myg.fillOval(NewX(inMypoint.xy(0)+1,a,b,d)-1,NewY(inMypoint.xy(1)+1,a,b,d)+1,1,1);
        // The label appears only when the showp checkbox is on; callers pass index -1 to suppress
        // it.
        if (showme.showp.getState() && index!=-1) 
        {
            myg.setColor(Color.red);
            myg.drawString(String.valueOf(index),NewX(inMypoint.xy(0)+1,a,b,d)-1,NewY(inMypoint.xy(1)+1,a,b,d)+1);
        }
    }
    
    //draw strings(at middle of an edge) with green color
    public static void DrawString(Graphics myg,double index, double x,double y,double a,double b,double d)
    {
        int e,f;
        e=3;
        f=3;
        // The left shift is chosen by magnitude, not printed length: 0–9 gives 3 px, 10–99 gives 6
        // and 100 or more gives 9. Because index is a double it prints with a fraction, for
        // example 5.0.
        if (index>9 && index<100) e=6;
        if (index>99) e=9;
        myg.setColor(Color.green);
        myg.drawString(String.valueOf(index),NewX(x+1,a,b,d)-e,NewY(y+1,a,b,d)+f);
    }
        
    //draw int strings(at middle of an edge) with green color
    public static void DrawIntString(Graphics myg,double index, double x,double y,double a,double b,double d)
    {
        int e,f;
        e=3;
        f=3;
        if (index>9 && index<100) e=6;
        if (index>99) e=9;
        myg.setColor(Color.green);
        // Same placement as DrawString, but the value is truncated to int before printing, so 12.7
        // prints as 12.
        myg.drawString(String.valueOf((int)index),NewX(x+1,a,b,d)-e,NewY(y+1,a,b,d)+f);
    }
     
    //draw an edge
    public static void DrawEdge(Graphics myg,int index, Mypoint[] mp,Edge inedge,Color c,double d,double a,double b,double e)
    {
        int n1,n2;
        // Edge endpoints are indices into mp, not coordinates.
        n1=inedge.point(0);
        n2=inedge.point(1);
        myg.setColor(c);
        myg.drawLine(NewX(mp[n1].xy(0)+1,a,b,e),NewY(mp[n1].xy(1)+1,a,b,e),NewX(mp[n2].xy(0)+1,a,b,e),NewY(mp[n2].xy(1)+1,a,b,e));
        // The label sits at the model-space midpoint of the edge, shown only with the showe
        // checkbox on and index not -1.
        if (showme.showe.getState() && index!=-1) DrawIntString(myg,(double)index,(mp[n1].xy(0)+mp[n2].xy(0))/2,(mp[n1].xy(1)+mp[n2].xy(1))/2,a,b,e);
        // Pauses after every edge; bulk drawers pass 0 so a whole mesh paints without delay.
        pause(d);
    }
    
    //draw circle(draw function)
    public static void DrawCircle(Graphics myg,Mypoint inMypoint,double r,Color c,double a,double b,double d)
    {
        myg.setColor(c);
        // drawOval takes the top-left corner. Because NewY flips the y axis, that corner is model
        // (x-r, y+r). Width and height use NewDX/NewDY, which apply zoom but no offsets.
        myg.drawOval(NewX(inMypoint.xy(0)-r+1,a,b,d),NewY(inMypoint.xy(1)+r+1,a,b,d),NewDX(2*r,a),NewDY(2*r,a));
    }
    
    //draw an element
    public static void DrawElement(double pt,Graphics myg,Mypoint[] mp,int index,double shrink,Color c,boolean wait,double a,double b,double d,boolean showhandle)
    {
        Mypoint ctr;
        myg.setColor(c);
        // The centroid is computed before shrinking; it also stays the centroid afterwards, since
        // every vertex moves toward it by the same fraction.
        ctr=new Mypoint((mp[0].xy(0)+mp[1].xy(0)+mp[2].xy(0))/3,(mp[0].xy(1)+mp[1].xy(1)+mp[2].xy(1))/3);   
        // Each vertex moves toward the centroid by 1-shrink of the distance. Shrink 1 leaves it in
        // place and 0 collapses it. For p=(0,0), centroid (3,3) and shrink 0.8, the vertex becomes
        // (0.6,0.6). The caller's array entries are replaced.
        for (int i=0;i<3;i++) mp[i]=new Mypoint(mp[i].xy[0]+(ctr.xy[0]-mp[i].xy[0])*(1-shrink),mp[i].xy[1]+(ctr.xy[1]-mp[i].xy[1])*(1-shrink));
        for (int i=0;i<3;i++)
        {
            myg.setColor(c);
            myg.drawLine(NewX(mp[i%3].xy(0)+1,a,b,d),NewY(mp[i%3].xy(1)+1,a,b,d),NewX(mp[(i+1)%3].xy(0)+1,a,b,d),NewY(mp[(i+1)%3].xy(1)+1,a,b,d));
        }
        if (showhandle) DrawIntString(myg,(double)index,ctr.xy(0),ctr.xy(1),a,b,d);
        if (wait) pause(pt);
    }
    
    //draw all the points from a set of points
    public static void DrawAllPoint(Graphics myg,Mypoint[] inMypoint,int l,double a,double b,double d)
    {
        // Only the first l points are drawn, yellow and labelled with their array index.
        for (int i=0;i<l;i++) DrawPoint(myg,i,inMypoint[i],Color.yellow,a,b,d);
    }
    
    //show a point
    public static void ShinePoint(Graphics myg,int index, Mypoint inMypoint,Color c1,Color c2,double d, double a,double b,double e)
    {
        // Draws in c1, waits d seconds, then redraws in c2, so the point flashes.
        DrawPoint(myg,index,inMypoint,c1,a,b,e);
        pause(d);
        DrawPoint(myg,index,inMypoint,c2,a,b,e);
    }
    
    //shows a PSLG(vertices/boundary edges/all control points) on screen
    public static void ShowPSLG(double pt,Graphics myg,DataBox d,boolean wait1,boolean wait2,double a,double b,double e)
    {
        // The optional first repaint pauses pt on its own, before the input edges ie are drawn
        // yellow.
        if (wait1)  DrawDataBox(pt,myg,d,-1,false,true,a,b,e);
        for (int i=0;i<d.inputedgequantity;i++) DrawEdge(myg,-1,d.p,d.ie[i],Color.yellow,0,a,b,e);
        pause(pt);
        // A repaint here clears the screen, so the yellow input edges stay visible only during the
        // pause above.
        if(wait2) DrawDataBox(pt,myg,d,-1,false,true,a,b,e);
    }
    
    //flash an edge
    public static void ShineEdge(double p, Graphics myg, int index, DataBox dt, Edge inedge,
    								Color c, double a, double b, double d )
    {
        // The edge stays visible for p seconds. DrawDataBox then clears and repaints without
        // pausing, which removes the flash.
        DrawEdge(myg,index,dt.p,inedge,c,p,a,b,d);
        DrawDataBox(p,myg,dt,-1,false,false,a,b,d);
    }
    
    //draw edges from a set of edges
    public static void DrawAllEdge(double pt,Graphics myg,Mypoint[] mp,Edge[] inedge,int l,double a,double b,double d)
    {
        // Edges are labelled by array index, blue, with no pause between them.
        for (int i=0;i<l;i++) DrawEdge(myg,i,mp,inedge[i],Color.blue,0,a,b,d);
    }
    
    //draw all edges from a DELAUNAY  DIAGRAM
    public static void DrawAllEdge(double pt,Graphics myg,DataBox  d,int highlight,double a,double b,double e)
    {
        int i=0;
        // The first pass paints every live edge slot blue; freed slots are skipped, and i advances
        // on both branches.
        while (i<d.edgequantity+d.FreeEdgeQuantity)
        {
            if (!d.isFreeEdge(i))
            {
                DrawEdge(myg,i,d.p,d.e[i],Color.blue,0,a,b,e);
                i++;
            }else
                i++;
            
        }
        
        // BEQ holds edge indices, and highlight is a position in BEQ, not an edge index. With -1
        // everything is blue. With highlight=2, BEQ[0] and BEQ[1] are blue, BEQ[2] red and later
        // entries cyan.
        for (i=0;i<d.BEQQuantity;i++)
        {	
        		if (-1 == highlight)
            DrawEdge(myg,d.BEQ[i],d.p,d.e[d.BEQ[i]],Color.blue,0,a,b,e);
        		else
        		if (i == highlight)
            DrawEdge(myg,d.BEQ[i],d.p,d.e[d.BEQ[i]],Color.red,0,a,b,e);
        		else if (i < highlight)    		
            DrawEdge(myg,d.BEQ[i],d.p,d.e[d.BEQ[i]],Color.blue,0,a,b,e);
        		else
        		  			    DrawEdge(myg,d.BEQ[i],d.p,d.e[d.BEQ[i]],Color.cyan,0,a,b,e);
        }
        
    }
    
    //draws a DataBox
    public static void DrawDataBox(double p,Graphics myg,DataBox dt,int highlight,boolean showeq,boolean pausehere,double a,double b,double e)
    {
        // Clears the full window first, so earlier animations are erased.
        myg.clearRect(0,0,(int)JMsetup.wh,(int)JMsetup.wv);
        DrawAllEdge(p,myg,dt,highlight,a,b,e);
        DrawAllPoint(myg,dt.p,dt.pointquantity,a,b,e);
        // The first addqp queued points are drawn red after the yellow pass, so they overwrite
        // those points.
        for (int i=0;i<dt.addqp;i++) DrawPoint(myg,-1,dt.p[dt.pq[i].getValue()],Color.red,a,b,e);
        // Queued edges are shown only when showeq is set, drawn red over the blue mesh and
        // labelled with their edge index.
        if(showeq) for (int i=0;i<dt.addqe;i++) DrawEdge(myg,dt.eq[i].getValue(),dt.p,dt.e[dt.eq[i].getValue()],Color.red,0,a,b,e);
        if (pausehere) pause(p);
    }
    
    //draw an circle going through 3 points
    public static void DrawCircle(double pt,Graphics myg,Mypoint p1,Mypoint p2,Mypoint p3,Color c,double a,double b,double e)
    {
        // Waits before drawing, unlike ShineCircle, which waits between draws.
        pause(pt);
        Mypoint mp=FindCircumCenter(p1,p2,p3);
        // The radius is the distance from the circumcenter to p1. Collinear points make the center
        // infinite or NaN in double arithmetic.
        DrawCircle(myg,mp,distance(mp,p1),c,a,b,e);
        
    }
    
    //flash a circle(draw function)
    public static void ShineCircle(double pt,Graphics myg,double x1,double y1,double r,Color c1,Color c2,double a,double b,double e)
    {
        Mypoint mp;
        // Draws the circle in c1, waits pt seconds, then redraws in c2.
        mp=new Mypoint(x1,y1);
        DrawCircle(myg,mp,r,c1,a,b,e);
        pause(pt);
        DrawCircle(myg,mp,r,c2,a,b,e);
        
    }
    
    //flash a circle(from Mypoint and Mypoint data type)
    public static void ShineCircle(double pt,Graphics myg,Mypoint p1,Mypoint p2,Color c1,Color c2,double a,double b,double e)
    {
        // Draws the circle with p1p2 as diameter: p1=(0,0), p2=(4,0) gives center (2,0) and radius
        // 2.
        ShineCircle(pt,myg,(p1.xy(0)+p2.xy(0))/2,(p1.xy(1)+p2.xy(1))/2,distance(p1,p2)/2,c1,c2,a,b,e);
        
    }
    
    //draw a status marker (and value) next to a point
    public static void DrawStatus(Graphics myg,Mypoint[] mp,int status,int index,double a,double b,double c,double d)
    {
        int w,v;
        w=3;
        v=6;
        // The label shift grows with the magnitude of the value a, as in DrawString; b is the
        // zoom, and c, d are pixel offsets.
        if (a>9 && a<100) w=6;
        if (a>99) w=9;
        // Status values outside 0–8 draw nothing. Offsets are folded into NewX's b and NewY's d,
        // which are subtracted, so c+10 moves 10 px left and d+3 moves 3 px up.
        Polygon bb=new Polygon();
        if (status==0)
        {
            // Status 0 draws an open arrowhead with its tip 2 px left of the vertex and a shaft to
            // 10 px left. Status 5 outlines the same arrow, and 6 fills it.
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c+w,d+v);
            myg.setColor(Color.yellow);
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d),NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d+3));
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d),NewX(mp[index].xy(0)+1,b,c+10,d),NewY(mp[index].xy(1)+1,b,c,d));
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d),NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d-3));
        }else if (status==1)
        {
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c-7,d-15);
            myg.setColor(Color.yellow);
            // Status 1 places the tip 6 px below the vertex with a shaft down to 14 px. Statuses 7
            // and 8 are its outlined and filled polygon forms.
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-6),NewX(mp[index].xy(0)+1,b,c+3,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-6),NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-14));
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-6),NewX(mp[index].xy(0)+1,b,c-3,d),NewY(mp[index].xy(1)+1,b,c,d-9));
        }else if (status==2)
        {
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c-7,d+5);
            myg.setColor(Color.yellow);
            // Status 2 draws a 270° arc beside the vertex with a two-stroke head at its left end.
            myg.drawArc(NewX(mp[index].xy(0)+1,b,c+10,d),NewY(mp[index].xy(1)+1,b,c,d+10),20,20,90,270);
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c-10,d),NewY(mp[index].xy(1)+1,b,c,d),NewX(mp[index].xy(0)+1,b,c-6,d),NewY(mp[index].xy(1)+1,b,c,d-4));
            myg.drawLine(NewX(mp[index].xy(0)+1,b,c-10,d),NewY(mp[index].xy(1)+1,b,c,d),NewX(mp[index].xy(0)+1,b,c-14,d),NewY(mp[index].xy(1)+1,b,c,d-4));
        }else if (status==3)
        {
            myg.setColor(Color.yellow);
            // Statuses 3 and 4 fill small triangles, to the left and below the vertex
            // respectively. The last point repeats the first.
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-4,d-2),NewY(mp[index].xy(1)+1,b,c,d-2));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-12,d-2),NewY(mp[index].xy(1)+1,b,c,d+2));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-12,d-2),NewY(mp[index].xy(1)+1,b,c,d-6));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-4,d-2),NewY(mp[index].xy(1)+1,b,c,d-2));
            myg.fillPolygon(bb);
        }else if (status==4)
        {
            myg.setColor(Color.yellow);
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c,d-2),NewY(mp[index].xy(1)+1,b,c,d-6));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+4,d-2),NewY(mp[index].xy(1)+1,b,c,d-14));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-4,d-2),NewY(mp[index].xy(1)+1,b,c,d-14));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c,d-2),NewY(mp[index].xy(1)+1,b,c,d-6));
            myg.fillPolygon(bb);
        }else if (status==5)
        {
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c+w,d+v);
            myg.setColor(Color.yellow);
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d+3));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d+1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+10,d),NewY(mp[index].xy(1)+1,b,c,d+1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+10,d),NewY(mp[index].xy(1)+1,b,c,d-1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d-1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d-3));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d));
            myg.drawPolygon(bb);
        }else if (status==6)
        {
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c+w,d+v);
            myg.setColor(Color.yellow);
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d+3));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d+1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+10,d),NewY(mp[index].xy(1)+1,b,c,d+1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+10,d),NewY(mp[index].xy(1)+1,b,c,d-1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d-1));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+5,d),NewY(mp[index].xy(1)+1,b,c,d-3));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+2,d),NewY(mp[index].xy(1)+1,b,c,d));
            myg.fillPolygon(bb);
        }else if (status==7)
        {
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c-7,d-15);
            myg.setColor(Color.yellow);
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-6));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+3,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+1,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+1,d),NewY(mp[index].xy(1)+1,b,c,d-14));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-1,d),NewY(mp[index].xy(1)+1,b,c,d-14));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-1,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-3,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-5));
            myg.drawPolygon(bb);
        }else if (status==8)
        {
            DrawString(myg,a,mp[index].xy(0),mp[index].xy(1),b,c-7,d-15);
            myg.setColor(Color.yellow);
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-6));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+3,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+1,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c+1,d),NewY(mp[index].xy(1)+1,b,c,d-14));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-1,d),NewY(mp[index].xy(1)+1,b,c,d-14));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-1,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c-3,d),NewY(mp[index].xy(1)+1,b,c,d-9));
            bb.addPoint(NewX(mp[index].xy(0)+1,b,c,d),NewY(mp[index].xy(1)+1,b,c,d-5));
            myg.fillPolygon(bb);
        }
    }

    //calculate new x(coordinate)
    public static int NewX(double i,double a,double b,double d)
    {
        // Maps [xStart, xStart+xh] onto [0, wh], then zooms by a about the window center wh/2 and
        // shifts left by b pixels. With wh=300, xStart=0, xh=10, i=5, a=2 and b=0: (150-1)·2-150 =
        // 148.
        return (int)(((i-JMsetup.xStart)/JMsetup.xh*JMsetup.wh-1)*a-((JMsetup.wh/2)*(a-1))-b);
    }
    
    //calculate new y(coordinate)
    public static int NewY(double i,double a,double b,double d)
    {
        // Same mapping with the axis flipped, so larger model y is higher on screen, then shifted
        // up by d. With wv=300, yStart=0, yv=10, i=0 and a=1, the result is 301.
        return (int)((JMsetup.wv-(i-JMsetup.yStart)/JMsetup.yv*JMsetup.wv+1)*a-(JMsetup.wv/2)*(a-1)-d);
    }
    
    //calculate new dx
    public static int NewDX(double i,double a)
    {
        // Scales a length only, so no start or offset terms apply.
        return (int)(i*JMsetup.wh/JMsetup.xh*a);
    }
    
    //calculate new dy
    public static int NewDY(double i,double a)
    {
        return (int)(i*JMsetup.wv/JMsetup.yv*a);
    }
    
    //distance between 2 points
    public static double distance(Mypoint mp1,Mypoint mp2)
    {
        // Euclidean distance between the two points.
        return Math.sqrt(Math.pow(mp1.xy(0)-mp2.xy(0),2)+Math.pow(mp1.xy(1)-mp2.xy(1),2));
    }
    
    //3 points exterior product
    public static double CrossProduct(Mypoint a,Mypoint b,Mypoint c)
    {
        // Gives (b-a)×(c-a), twice the signed area of abc, positive when a→b→c turns
        // counterclockwise in model coordinates. For a=(0,0), b=(1,0), c=(0,1) it is 1.
        return (b.xy(0)-a.xy(0))*(c.xy(1)-a.xy(1))-(b.xy(1)-a.xy(1))*(c.xy(0)-a.xy(0));
    }
    
    //3 points interior product
    public static double dotProduct(Mypoint a,Mypoint b,Mypoint c)
    {
        // Gives (b-a)·(c-a); it is zero when the angle at a is right.
        return (b.xy(0)-a.xy(0))*(c.xy(0)-a.xy(0))+(b.xy(1)-a.xy(1))*(c.xy(1)-a.xy(1));
    }
    
    //calculate angle of xoyacos(x1x2+y1y2/sqrt(([x1**2+y1**2]*[x2**2+y2**2])))
    public static double Angle(Mypoint a,Mypoint b,Mypoint c)
    {
        // abx and aby are the x and y of vector a->b, and acx is the x of vector a->c. The angle
        // is measured at vertex a.
        double abx,aby,acx;
        abx=b.xy(0)-a.xy(0);
        aby=b.xy(1)-a.xy(1);
        acx=c.xy(0)-a.xy(0);
        // Squaring the dot product and taking the root gives |cos|, so acos lands in [0, π/2]; an
        // obtuse angle comes back as its supplement. A zero-length side gives 0/0, which is NaN.
        return Math.acos(Math.sqrt(Math.pow(dotProduct(a,b,c),2)/((Math.pow(abx,2)+Math.pow(aby,2))*(Math.pow(acx,2)+Math.pow(c.xy(1)-a.xy(1),2)))))*57.29577951308232;    
    }
    
    //find the smillest angle by calculating the length size
    public static int FindSmillestAngle(Mypoint[] mp)
    {
        double [] ad;
        int p;
        ad=new double[3];
        // ad[i] is the side between the two vertices other than i, that is, the side opposite
        // vertex i.
        for (int i=0;i<3;i++) ad[i]=distance(mp[(i+1)%3],mp[(i+2)%3]);
        for (p=0;p<3;p++)
        {
            // The shortest side is opposite the smallest angle, so its index is the vertex with
            // that angle. Ties go to the lowest index; for sides 3, 4, 5 the result is 0.
            if (ad[p]<=ad[(p+1)%3] && ad[p]<=ad[(p+2)%3]) break;
        }
        return p;
    }
    
    //find the largest edge by calculating the length size
    public static int FindLargestEdge(Mypoint[] mp)
    {
        double [] ad;
        int p;
        ad=new double[3];
        for (int i=0;i<3;i++) ad[i]=distance(mp[(i+1)%3],mp[(i+2)%3]);
        for (p=0;p<3;p++)
        {
            // Returns the vertex opposite the longest side, with ties going to the lowest index.
            if (ad[p]>=ad[(p+1)%3] && ad[p]>=ad[(p+2)%3]) break;
        }
        return p;
    }
    
    //find circle center by circumscribing 3 point(circle going throug 3 vertices)
    public static Mypoint FindCircumCenter(Mypoint p1,Mypoint p2,Mypoint p3)
    {
        double d1,d2,d3,r,r1;
        d1=p1.xy(0)*p1.xy(0)+p1.xy(1)*p1.xy(1);
        d2=p2.xy(0)*p2.xy(0)+p2.xy(1)*p2.xy(1);
        d3=p3.xy(0)*p3.xy(0)+p3.xy(1)*p3.xy(1);
        // Solves for the point equidistant from all three. For (0,0), (2,0), (0,2): d=0,4,4 and
        // the cross product is 4, so x=(8)/8=1 and y=(8)/8=1. Collinear input divides by zero.
        r=(d1*(p2.xy(1)-p3.xy(1))+d2*(p3.xy(1)-p1.xy(1))+d3*(p1.xy(1)-p2.xy(1)))/(2*CrossProduct(p1,p2,p3));
        r1=(d1*(p3.xy(0)-p2.xy(0))+d2*(p1.xy(0)-p3.xy(0))+d3*(p2.xy(0)-p1.xy(0)))/(2*CrossProduct(p1,p2,p3));
        return new Mypoint(r,r1);
    }
    
    //find the closest two points by checking all the possibilities
    public static void FindClosest(double pt,Mypoint[] mp,int cordy,Int inner1,Int inner2)
    {
        double d1,d2;
        pause(pt);
        int i1=0;
        int i2=0;
        d1=Double.MAX_VALUE;
        // Checks every pair among the first cordy points. Strict < keeps the first pair found on
        // ties. With fewer than two points, both outputs stay 0.
        for (int i=0;i<cordy-1;i++)
        {
            for (int j=i+1;j<cordy;j++)
            {
                d2=distance(mp[i],mp[j]);
                if (d2<d1)
                {
                    d1=d2;
                    i1=i;
                    i2=j;
                }
            }
            
        }
        inner1.setValue(i1);
        inner2.setValue(i2);
    }

    //transform order difference between counterclock and clock
    public static void CounterClockwise(int myint1,int myint2,int myint3,Int index1,Int index2,Int index3,Mypoint p1,Mypoint p2,Mypoint p3)
    {
        double d1;
        // Cyclic rotation leaves the cross product unchanged, so this is the orientation of
        // p1,p2,p3. Counterclockwise keeps the order; clockwise or collinear swaps the last two
        // indices.
        d1=CrossProduct(p2,p3,p1);
        if (d1>0)
        {
            index1.setValue(myint1);
            index2.setValue(myint2);
            index3.setValue(myint3);
        }else {
            index1.setValue(myint1);
            index2.setValue(myint3);
            index3.setValue(myint2);
        }
    }
    
    //judge the area to see whether it is bad
    public static boolean BadArea(Mypoint[] mp,double area)
    {
        // The cross product is twice the signed area, so the threshold is compared against 2A. For
        // (0,0),(2,0),(0,2) the value is 4. Clockwise triangles give negative values and are never
        // bad.
        if (CrossProduct(mp[0],mp[1],mp[2])>area) return true;
        return false;
    }
    
    //judge the angle to see whether it is bad
    public static boolean BadAngle(Mypoint[] mp,Edge[] e,double angle)
    {
        int s=FindSmillestAngle(mp);
        // Measures the smallest angle at vertex s and marks it bad below the threshold. The
        // exception is when e[(s+1)%3] and e[(s+2)%3] are both boundary edges; for s=0 these are
        // e[1] and e[2].
        if (Angle(mp[s],mp[(s+1)%3],mp[(s+2)%3])<angle && !PervertAngle(e[(s+1)%3],e[(s+2)%3])) return true;
        return false;
    }
    
    //both edges are boundary edges
    public static boolean PervertAngle(Edge a,Edge b)    
    {
        // True only when both edges report Boundary().
        if (a.Boundary()==true && b.Boundary()==true) return true;
        return false;
    }
    
    //whether an edge shares a vertex with a triangle
    public static boolean EdgeNeighborTest(Edge mye,Element myele)
    {
        int p;
        for (int i=0;i<3;i++)
        {
            for (p=0;p<2;p++)
            {
                // Compares point indices, not coordinates, so coincident points stored twice do
                // not match.
                if (myele.point(i)==mye.point(p)) return true;
            }
        }
        return false;
    }
    
    //The two triangles share a vertex
    public static boolean eleneighbortest(Element e1,Element e2)
    {
        int i;
        
        for (int i1=0;i1<3;i1++)
        {
            for (i=0;i<3;i++)
            {
                // Any shared vertex index counts, so an element always tests as its own neighbour.
                if (e1.point(i1)==e2.point(i)) return true;
            }
        }
        return false;
    }
    
    //Three points are collinear
    public static boolean Collinear(Mypoint p1,Mypoint p2,Mypoint p3)
    {
        // Exact zero test with no tolerance, unlike LeftButNotAlmostLeft.
        if (CrossProduct(p1,p2,p3)==0) return true;
        return false;
    }
    
    //Point p is left of the path from p1 to p2
    public static boolean Left(Mypoint p1,Mypoint p2,Mypoint p)
    {
        // Strict, so a point on the line is not left.
        if (CrossProduct(p1,p2,p)>0) return true;
        return false;
    }
    
    //Point p is left (considering the tolarence) of the path from p1 to p2
    public static boolean LeftButNotAlmostLeft(Mypoint p1,Mypoint p2,Mypoint p)
    {
        // The cross product must exceed JMsetup.tolarence, so nearly collinear points count as not
        // left.
        if (CrossProduct(p1,p2,p)>JMsetup.tolarence) return true;
        return false;
    }
    
    //boolean result exclusive or
    public static boolean Xor(boolean x, boolean y) 
    {return !x ^ !y;}
    
    //two segments intersect properly (no endpoint collinear with the other segment)
    public static boolean IntersectProperly(Mypoint a1,Mypoint a2,Mypoint b1,Mypoint b2)
    {
        // Any endpoint lying exactly on the other segment's line rules out touching, T-junction
        // and overlapping cases.
        if (    Collinear(a1,a2,b1) || Collinear(a1,a2,b2)
                || Collinear(b1,b2,a1) || Collinear(b1,b2,a2)
                )
            return false;
        // Xor's !x ^ !y equals x ^ y, so each segment must have its endpoints on opposite sides of
        // the other's line. For (0,0)-(2,2) against (0,2)-(2,0), both tests hold.
        return Xor(Left(a1,a2,b1),Left(a1,a2,b2)) && Xor(Left(b1,b2,a1),Left(b1,b2,a2));
    }
    
    //Point p on circle generated by p1,p2 and p3 (within tolarence)
    public static boolean OnCircle(Mypoint p1,Mypoint p2,Mypoint p3,Mypoint p)
    {
    	Mypoint p4;
    	p4=FindCircumCenter(p1,p2,p3);
    	// Points inside or outside the circle by the tolerance or more do not pass.
    	if (Math.abs(distance(p4,p)-distance(p4,p1))<JMsetup.tolarence)
    	return true;
    	return false;
    }
    
    //Point p inside circle generated by p1,p2 and p3
    public static boolean InsideCircle(Mypoint p1,Mypoint p2,Mypoint p3,Mypoint p)
    {
    	Mypoint p4;
    	// Strictly inside means closer to the center than the radius by more than the tolerance. A
    	// point in the tolerance band is neither inside here nor outside for InOrOnCircle.
    	p4=FindCircumCenter(p1,p2,p3);
    	if (distance(p4,p)-distance(p4,p1)<-JMsetup.tolarence)
    	return true;
    	return false;
    }
    		
    //Point p on or inside circle generated by p1,p2 and p3
    public static boolean InOrOnCircle(Mypoint p1,Mypoint p2,Mypoint p3,Mypoint p)
    {
    	Mypoint p4;
    	p4=FindCircumCenter(p1,p2,p3);
    	// Accepts everything InsideCircle accepts, plus the band within the tolerance beyond the
    	// circle.
    	if (distance(p4,p)-distance(p4,p1)<=JMsetup.tolarence)
    	return true;
    	return false;
    }
}
