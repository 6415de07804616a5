/*
 * Wraps an Area, passed through Area's constructor, together with where it came from. For a whole
 * area, original_area is the area itself and subtractions stays null. For a piece, original_area
 * is the source area and subtractions is the list given.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;

public class PartialArea extends Area implements Serializable
{
	Area original_area = null;
	boolean is_entire_area = false;
	ArrayList subtractions;
	PartialArea(Area area)
	{
		super(area);
		subtractions = null;
	}

	public static PartialArea create_as_partial_area(Area original_area, Area area, ArrayList subtractions)
	{
		PartialArea pa = new PartialArea(area);
		pa.original_area = original_area;
		pa.is_entire_area = false;
		pa.subtractions = subtractions;
		return pa;
	}

	public static PartialArea create_as_entire_area(Area area)
	{
		PartialArea pa = new PartialArea(area);
		pa.original_area = area;
		pa.is_entire_area = true;
		return pa;
	}
}
