/*
 * Joins several closed vertex loops into one loop by cutting bridges between them. The loops are
 * linked by a minimum spanning tree built over the closest vertex pair of each pair of loops. Each
 * bridge is then spliced in as a two-way seam, so that one walk visits every vertex.
 */
package board;

import java.util.ArrayList;
import java.util.HashMap;

public class Doughnut
{
    /**
     * Tests every vertex pair and keeps the first closest one; if either list is empty, the bridge
     * keeps null ends and distance Double.MAX_VALUE.
     */
    static LoopBridge get_bridge(ArrayList collection0,ArrayList collection1)
    {
	LoopBridge bridge=new LoopBridge(null,null,Double.MAX_VALUE);
	for(int i=0;i<collection0.size();i++){
	    Vertex2D v0=(Vertex2D)(collection0.get(i));
	    for(int j=0;j<collection1.size();j++){
		Vertex2D v1=(Vertex2D)(collection1.get(j));
		double d=Vertex2D.distance(v0,v1);
		if(d<bridge.distance)bridge=new LoopBridge(v0,v1,d);
	    }
	}
	return bridge;
    }

    public static ArrayList visit_all_loops(ArrayList collection){
	if(collection.size()==0)return new ArrayList();
	LoopBridge[][] table=new LoopBridge[collection.size()][collection.size()];
	for(int i=0;i<collection.size()-1;i++){
	    ArrayList loop0=(ArrayList)(collection.get(i));
	    for(int j=i+1;j<collection.size();j++){
		ArrayList loop1=(ArrayList)(collection.get(j));
		table[i][j]=table[j][i]=get_bridge(loop0,loop1);
	    }
	}
	ArrayList result=new ArrayList();
	ArrayList already_connected=new ArrayList();
	already_connected.add(new Integer(0));
	ArrayList not_yet=new ArrayList();
	for(int i=1;i<collection.size();i++){
	    not_yet.add(new Integer(i));
	}
	// Grows the tree from loop 0, each round adding the cheapest bridge from a connected loop to
	// an unconnected one; n loops give n-1 bridges.
	while(already_connected.size()<collection.size()){
	    double distance=Double.MAX_VALUE;
	    int x=-1,y=-1;
	    for(int i=0;i<already_connected.size();i++){
		int x0=((Integer)(already_connected.get(i))).intValue();
		for(int j=0;j<not_yet.size();j++){
		    int y0=((Integer)(not_yet.get(j))).intValue();
		    if(table[x0][y0].distance<distance){
			x=x0;
			y=y0;
			distance=table[x0][y0].distance;
		    }
		}
	    }
	    result.add(table[x][y]);
	    already_connected.add(new Integer(y));
	    for(int i=0;i<not_yet.size();i++){
		if(((Integer)(not_yet.get(i))).intValue()==y){
		    not_yet.remove(i);
		    break;
		}
	    }
	}
	HashMap map=new HashMap();
	for(int i=0;i<collection.size();i++){
	    ArrayList loop=(ArrayList)(collection.get(i));
	    for(int j=0;j<loop.size();j++){
		Vertex2D v=(Vertex2D)(loop.get(j));
		map.put(v,new Node(v));
	    }
	    // Links each node to its neighbours with wrap-around, so the last vertex's next is the
	    // first.
	    for(int j=0;j<loop.size();j++){
		Vertex2D v=(Vertex2D)(loop.get(j));
		Node node=(Node)map.get(v);
		node.prev=(Node)map.get(loop.get(Util.mod(j-1,loop.size())));
		node.next=(Node)map.get(loop.get(Util.mod(j+1,loop.size())));
	    }
	}
	for(int i=0;i<result.size();i++){
	    LoopBridge bridge=(LoopBridge)(result.get(i));
	    Node u=(Node)map.get(bridge.v0);
	    Node v=(Node)map.get(bridge.v1);
	    Node s=new Node(u.v);
	    Node t=new Node(v.v);
	    // The copies s and t let the walk cross each bridge twice: u goes to a copy of v, around
	    // v's loop back to v, then to a copy of u and on along u's loop.
	    s.next=u.next; s.prev=v;
	    t.next=v.next; t.prev=u;
	    u.next=t;
	    v.next=s;
	}
	Node first=(Node)map.get(((ArrayList)(collection.get(0))).get(0));
	Node node=first;
	ArrayList p=new ArrayList();
	// Two triangles joined by one bridge yield 8 entries: the 6 vertices plus the 2 bridge ends
	// repeated.
	do{
	    p.add(node.v);
	    node=node.next;
	}while(node!=first);
	return p;
    }

}
