/*
 * Holds a triangle as three point indices and three edge indices, each read and changed by slot
 * number.
 */
package garrevia;

class Element{
 
 int point[]=new int[3];//point[j] is the j th node of the element.
 int edge[]=new int[3];
  
  public void init(){
     for (int i=0;i<3;i++){
        point[i]=-1;
        edge[i]=-1;
       }
    }

   Element(int point0, int point1, int point2, int edge0,  int edge1, int edge2){
      point[0]=point0;
      point[1]=point1;
      point[2]=point2;
      edge[0]=edge0;
      edge[1]=edge1;
      edge[2]=edge2;
     }

  /**
   * i must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
   */
  public int point(int i) {
     return point[i];
    } 
  
  public int edge(int i) {
     return edge[i];
    }

  public void UpdateEdge(int i,int j){
     edge[i]=j;
    }
	
  public void UpdatePoint(int i,int j){
     point[i]=j;
    }
  
}

//End of Element.java
