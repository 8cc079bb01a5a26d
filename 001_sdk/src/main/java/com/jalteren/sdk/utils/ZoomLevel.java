/*
 * Maps each zoom level to its rendering settings: a latitude span in millionths of a degree, an
 * FRC bitmask and a pen width. These are kept in a static SparseArray that is filled once when the
 * class loads. The static lookups return a sentinel when a zoom has no entry, and getTolerance is
 * worked out from the zoom alone.
 */
package com.jalteren.sdk.utils;

import android.util.SparseArray;

public final class ZoomLevel
{
	
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 22;

	public static final int MIN_TOLERANCE = 0;
	public static final int MAX_TOLERANCE = 70;
	private static final int TOLERANCE_STEP = 4;

	public static final int PEN_WIDTH_SMALL = 9;
	public static final int PEN_WIDTH_LARGE = 12;

	private final int latitudeDeltaE6;
	private final int frcLevel;
	private final int penWidth;

	private static final SparseArray<ZoomLevel> zoomLevels = new SparseArray<ZoomLevel>();
	
	
	public static final boolean valid(int zoom)
	{
	    // Zooms 0 to 5 pass this check but have no table entry, so get still returns null for
	    // them.
	    return zoom >= MIN_VALUE && zoom <= MAX_VALUE;
	}
	
	public static final int getTolerance(int zoom)
	{
	    if (zoom < 0)
	    {
	        zoom = 0;
	    }
	    // Tolerance drops by 4 per zoom and is floored at 0. For example, zoom 10 gives 70 - 40 =
	    // 30, zoom 18 gives -2 which becomes 0, and any negative zoom gives 70.
	    return Math.max(MIN_TOLERANCE, MAX_TOLERANCE - zoom * TOLERANCE_STEP);
	}

	static
	{
		// FRC levels are bitmasks (1, 1-2, 1-3, 1-4, 1-5); Integer.MIN_VALUE means no FRC filter.
		zoomLevels.put(6, new ZoomLevel(23000000, Integer.MIN_VALUE, 0));
		zoomLevels.put(7, new ZoomLevel(18000000, 1, PEN_WIDTH_SMALL));
		zoomLevels.put(8, new ZoomLevel(16500000, 1, PEN_WIDTH_SMALL));
		zoomLevels.put(9, new ZoomLevel(4000000, 3, PEN_WIDTH_SMALL));
		zoomLevels.put(10, new ZoomLevel(2000000, 3, PEN_WIDTH_SMALL));
		zoomLevels.put(11, new ZoomLevel(880000, 3, PEN_WIDTH_SMALL));
		zoomLevels.put(12, new ZoomLevel(440000, 7, PEN_WIDTH_SMALL));
		zoomLevels.put(13, new ZoomLevel(250000, 7, PEN_WIDTH_SMALL));
		zoomLevels.put(14, new ZoomLevel(120000, 15, PEN_WIDTH_SMALL));
		zoomLevels.put(15, new ZoomLevel(50000, 31, PEN_WIDTH_LARGE));
		zoomLevels.put(16, new ZoomLevel(20000, 31, PEN_WIDTH_LARGE));
		zoomLevels.put(17, new ZoomLevel(10000, Integer.MIN_VALUE, 0));
		zoomLevels.put(18, new ZoomLevel(5000, Integer.MIN_VALUE, 0));
		zoomLevels.put(19, new ZoomLevel(0, Integer.MIN_VALUE, 0));
		zoomLevels.put(20, new ZoomLevel(0, Integer.MIN_VALUE, 0));
		zoomLevels.put(21, new ZoomLevel(0, Integer.MIN_VALUE, 0));
		zoomLevels.put(22, new ZoomLevel(0, Integer.MIN_VALUE, 0));
	}

	ZoomLevel(int latitudeDelta, int frcLevel, int penWidth)
	{
		super();
		this.latitudeDeltaE6 = latitudeDelta;
		this.frcLevel = frcLevel;
		this.penWidth = penWidth;
	}

	public static final ZoomLevel get(int zoom)
	{
		// Returns null for any zoom not put in the static block, such as 5 or 23.
		return zoomLevels.get(zoom);
	}

	public final int getLatitudeDeltaE6()
	{
		return latitudeDeltaE6;
	}

	public static final int getLatitudeDeltaE6(int zoom)
	{
		ZoomLevel info = get(zoom);
		// Integer.MIN_VALUE marks a missing zoom here.
		return info == null ? Integer.MIN_VALUE : info.getLatitudeDeltaE6();
	}

	public final int getPenWidth()
	{
		return penWidth;
	}

	public static final int getPenWidth(int zoom)
	{
		ZoomLevel info = get(zoom);
		return info == null ? 0 : info.getPenWidth();
	}

	public final int getFrcLevel()
	{
		return frcLevel;
	}

	public static final int getFrcLevel(int zoom)
	{
		ZoomLevel info = get(zoom);
		// A missing zoom gives Integer.MIN_VALUE, the same value the table uses for no FRC filter,
		// so callers can't tell the two cases apart.
		return info == null ? Integer.MIN_VALUE : info.getFrcLevel();
	}

}
