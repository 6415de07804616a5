/*
 * Holds two areas, an index into each, and a distance between them; nothing more.
 */
package board;

class Bridge
{
    double distance;
    int index0, index1;
    Area area0, area1;

    Bridge(Area _area0, Area _area1, int _index0, int _index1, double _distance)
    {
	area0 = _area0; area1 = _area1;
	index0 = _index0; index1 = _index1;
	distance = _distance;
    }
}
