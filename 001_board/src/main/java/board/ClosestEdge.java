/*
 * Stores a distance d together with an index, both set by the constructor.
 */
package board;

class ClosestEdge
{
  int index1;
  double d;
  
  ClosestEdge(double _d, int _i)
  { 
    d = _d; index1 = _i;
  }
}
