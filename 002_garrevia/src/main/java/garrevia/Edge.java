/*
 * Holds one edge as two point indices, Shell and Boundary flags, and two element indices in ele.
 */
package garrevia;

class Edge{
  boolean Shell=false;
  boolean Boundary=false;
  int point[]=new int[2];//DrawPS.e(i).point(j) is the j th node of edge i. 
  int ele[]=new int[2];//ele[j] is the j th element of the edge.
  
  public void init()
  {
    for (int i=0;i<2;i++) {
      point[i]=-1;
      ele[i]=-1;
    }
	}
  
  /**
   * Leaves ele at Java's default 0, not the -1 that init sets.
   */
  Edge(int point0, int point1){
    point[0]=point0;
    point[1]=point1;
    }
  Edge(int point0, int point1, boolean shell, boolean bo){
    point[0]=point0;
    point[1]=point1;
    Shell=shell;
    Boundary=bo;
  }
  Edge(int point0, int point1, int ele0,  int ele1, boolean shell, boolean bo){
    point[0]=point0;
    point[1]=point1;
    ele[0]=ele0;
    ele[1]=ele1;
    Shell=shell;
    Boundary=bo;
  }
  
  public void UpdateEle(int i,int ele_i)
  {
    ele[i]=ele_i;
	}

  public void setShell(boolean a) { Shell=a; }
  public void setBoundary(boolean a) { Boundary=a; }
  public boolean Shell() { return Shell; }
  public boolean Boundary() { return Boundary; }
  /**
   * Any index other than 0 returns the second endpoint.
   */
  public int point(int i) {
    if (i==0) return point[0];
    else return point[1];
  } 
  public int ele(int i) {
    if (i==0) return ele[0];
	else return ele[1];
  }
}

//End of Edge.java
