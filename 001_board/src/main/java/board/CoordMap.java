/*
 * Converts world positions and lengths into screen coordinates for drawing.
 */
package board;

public interface CoordMap
{
    public Vertex2D world_coords_to_screen_coords(Vertex2D v);
    public double world_coords_to_screen_coords(double d);
}
