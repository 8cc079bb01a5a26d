package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

/**
 * A {@link RefreshableManager} that has query area limitations.
 *
 * @param <T>
 *            Manager Actions enum
 */
public abstract class AreaLimitedManager<T> extends RefreshableManager<T> {

  // Fields
  private static final double ALLOWED_AREA_EPSILON = 0.001;

  /**
   * Method to check if an area for the given bbox is within the allowed area.
   *
   * @param start    the start GeoPoint for the bbox
   * @param end      the end GeoPoint for the bbox
   * @return Boolean indicating if query is within allowed area.
   */
  public boolean isQueryAreaWithinLimits(GeoPoint start, GeoPoint end) {
    // Both the box area and the allowed area are measured in miles here, whatever unit the caller
    // prefers.
    double area = GeoUtils.getAreaOfBox(start, end, UserPreferences.Unit.MILES);
    return checkArea(area, UserPreferences.Unit.MILES);
  }

  /**
   * Method to check if an area for the given radius is within the allowed area.
   *
   * @param radius   the area radius
   * @param units    the type of units of the radius
   * @return Boolean indicating if query is within allowed area.
   */
  public boolean isQueryAreaWithinLimits(double radius, UserPreferences.Unit units) {
    // The circle's area is compared against the allowed area in the units given.
    double area = GeoUtils.getAreaOfCircle(radius);
    return checkArea(area, units);
  }

  private boolean checkArea(double area, UserPreferences.Unit units) {
    boolean bReturn = false;
    // A NaN area is never within limits. An infinite area also fails the comparison below.
    if (!Double.isNaN(area)) {
      // The epsilon lets the area exceed the allowed value by less than 0.001. With 100 allowed,
      // 100.0005 passes and 100.002 does not.
      bReturn = (area - getAllowedArea(units)) < ALLOWED_AREA_EPSILON;
    }
    return bReturn;
  }

  /**
   * Get the maximum allowed area for the area limited manager.
   *
   * @param units  the units the max allowed area should return in
   * @return the maximum allowed area.
   */
  public abstract double getAllowedArea(UserPreferences.Unit units);
}
