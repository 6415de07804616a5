package plugin.rigid;

import java.io.Serializable;

/**
 * Base depths given to deformed points when depth is used: strokes lie above area fills (a larger
 * depth lands on top, as with the pins).
 */
public class DepthAdjust implements Serializable {
	public static double AREA_BASE_DEPTH = 0.0;
	/**
	 * This is 0.5 above the area base, so a stroke lies over a fill at the same position.
	 */
	public static double STROKE_BASE_DEPTH = 0.5;
}
