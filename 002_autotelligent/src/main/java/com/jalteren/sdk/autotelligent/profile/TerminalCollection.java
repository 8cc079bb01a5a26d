/*
 * Keeps the profile's terminals and finds them by id, by distance to a location, or by the time
 * bucket and day of week their metrics contain. A location lookup first keeps terminals within the
 * lookup radius, using spherical distance from the Maps utility library, then picks the nearest.
 * getOrCreate falls back to a new terminal bound to the collection's profile, which it does not
 * add to the list.
 */
package com.jalteren.sdk.autotelligent.profile;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.jalteren.sdk.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of terminals.
 */
class TerminalCollection extends ArrayList<Terminal> {
  private transient Profile profile;

  TerminalCollection() {
    this(null);
  }

  TerminalCollection(Profile profile) {
    this.profile = profile;
  }

  Profile getProfile() {
    return profile;
  }

  /**
   * Re-links every contained terminal, because the profile field is transient both here and in
   * Terminal.
   */
  void setProfile(Profile profile) {
    this.profile = profile;
    for(Terminal terminal : this) {
      terminal.setProfile(profile);
    }
  }

    Terminal createNew(){
        return new Terminal(this.getProfile());
    }

  /**
   * Overloads ArrayList.contains with an id lookup that uses the same case-insensitive search as
   * get.
   */
  boolean contains(String id) {
    return get(id) != null;
  }

  /**
   * Linear scan comparing ids without regard to case; returns the first match, or null.
   */
  Terminal get(String id) {
    for (Terminal terminal : this) {
      if (terminal.getId().equalsIgnoreCase(id)) {
        return terminal;
      }
    }
    return null;
  }

  Terminal getOrCreate(GeoPoint location) {
    Terminal terminal = findClosest(location);
    if (terminal == null) {
      terminal = createNew();
    }
    return terminal;
  }

  /**
   * Radius in meters. A terminal exactly 300 m away still counts, because findAll compares with
   * <=.
   */
  public static final double TERMINAL_LOOKUP_MAX_DISTANCE = 300; // meters

  /**
   * NaN stands for no candidate yet, so the first terminal in range is always taken, and on a tie
   * the earlier one is kept. For example, terminals at 120 m and 80 m yield the 80 m one; with
   * none within 300 m the result is null. Every terminal needs a non-null location.
   */
  Terminal findClosest(GeoPoint location) {
    Terminal closest = null;
    double closestDistance = Double.NaN;

    LatLng current = location.toLatLng();

    List<Terminal> subset = findAll(location);
    for (Terminal terminal : subset) {
      LatLng target = terminal.getLocation().toLatLng();
      double distance = SphericalUtil.computeDistanceBetween(current, target);

      if (Double.isNaN(closestDistance) || (distance < closestDistance)) {
        closest = terminal;
        closestDistance = distance;
      }
    }

    return closest;
  }

  List<Terminal> findAll(GeoPoint location) {
    List<Terminal> result = new ArrayList<>();
    LatLng current = location.toLatLng();

    for (Terminal terminal : this) {
      LatLng target = terminal.getLocation().toLatLng();
      double distance = SphericalUtil.computeDistanceBetween(current, target);

      if (distance <= TERMINAL_LOOKUP_MAX_DISTANCE) {
        result.add(terminal);
      }
    }
    return result;
  }

  /**
   * Keeps terminals whose metrics contain both the bucket and the day. The two single-criterion
   * overloads below work the same way.
   */
  List<Terminal> findAll(Metric.TimeBucket timeBucket, final int dayOfWeek) {
    List<Terminal> result = new ArrayList<>();
    for (Terminal terminal : this) {
      if (terminal.getMetrics().contains(timeBucket, dayOfWeek)) {
        result.add(terminal);
      }
    }
    return result;
  }

  List<Terminal> findAll(Metric.TimeBucket timeBucket) {
    List<Terminal> result = new ArrayList<>();
    for (Terminal terminal : this) {
      if (terminal.getMetrics().contains(timeBucket)) {
        result.add(terminal);
      }
    }
    return result;
  }

  List<Terminal> findAll(final int dayOfWeek) {
    List<Terminal> result = new ArrayList<>();
    for (Terminal terminal : this) {
      if (terminal.getMetrics().contains(dayOfWeek)) {
        result.add(terminal);
      }
    }
    return result;
  }

}
