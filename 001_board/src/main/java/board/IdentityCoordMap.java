package board;

/** Map an point to a screen position that is the same. */
class IdentityCoordMap implements CoordMap
{
		public Vertex2D world_coords_to_screen_coords( Vertex2D v )
		{
				// Points and lengths are returned unchanged.
				return v;
		}

		public double world_coords_to_screen_coords( double r )
		{
				return r;
		}
}
