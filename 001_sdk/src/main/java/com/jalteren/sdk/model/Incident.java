/*
 * Holds a traffic incident that Gson fills from JSON through its SerializedName keys and that
 * Android components pass around as a Parcelable. Nested value types carry delay impact,
 * crossroads, parameterized description text and crowdsourced community data. Each type writes its
 * fields to a Parcel and reads them back in the same order in its Parcel constructor, and each
 * CREATOR routes through that constructor. Start and end times arrive as strings, and the getters
 * parse them into cached Date fields only when first asked. getDistance stores the kilometre value
 * it computes so getDistanceKM can return it later. equals and hashCode cover the same set of
 * fields in each type.
 */
package com.jalteren.sdk.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come from Gson through the no-arg constructor, from the two value constructors, or
 * from a Parcel. Fields a given path does not set keep their initial values: id starts at -1,
 * distanceKM at Double.MIN_VALUE, and everything else at the Java default.
 */
public class Incident implements Parcelable {

  /**
   * Marked transient, so Gson skips it both when reading JSON and in the toJson output of
   * toString. It is not written to the Parcel either.
   */
  transient Logger logger = LoggerFactory.getLogger(Incident.class);

  /**
   * Stays -1 when the JSON has no Id. equals and hashCode include it.
   */
  @SerializedName("Id")
  private long id = -1L;

  @SerializedName("Version")
  private int version;

  @SerializedName("Type")
  private int type;

  @SerializedName("Severity")
  private int severity;

  @SerializedName("Latitude")
  private double latitude;

  @SerializedName("Longitude")
  private double longitude;

  @SerializedName("Impacting")
  private boolean impacting;
  /**
   * Raw time text from the JSON. equals and hashCode compare this string rather than the parsed
   * Date, and getStartTime parses it on demand.
   */
  @SerializedName("StartTime")
  private String startTime;

  // Parsed from startTime on first access and cached.
  private Date startTimeDate;


  /**
   * Raw end time text. Like startTime, this string, not endTimeDate, is what equals and hashCode
   * compare.
   */
  @SerializedName("EndTime")
  private String endTime;
  // Parsed from endTime on first access and cached.
  private Date endTimeDate;

  @SerializedName("Source")
  private String source;

  @SerializedName("EventCode")
  private Integer eventCode;

  @SerializedName("ShortDesc")
  private String shortDescription;

  @SerializedName("FullDesc")
  private String fullDescription;

  @SerializedName("DelayImpact")
  private DelayImpact delayImpact;

  /**
   * Set from centerPoint by the full constructor, written with writeValue and compared in equals.
   */
  @SerializedName("Head")
  private GeoPoint head;

  /**
   * The full constructor copies this into a LinkedList, and getTails hands out only a read-only
   * view of it.
   */
  @SerializedName("Tails")
  private List<GeoPoint> tails;

  /**
   * Copied and exposed the same way as tails, through getLastDetourPoints.
   */
  @SerializedName("LastDetourPoints")
  private List<GeoPoint> lastDetourPoints;

  @SerializedName("IncidentParameterizedDescription")
  private ParameterizedDescription parameterizedDescription;

  @SerializedName("Community")
  private Community community;

  /**
   * Double.MIN_VALUE is the smallest positive double. This field changes only through
   * setDistanceKM or getDistance. It is left out of equals, hashCode and the Parcel, so a
   * parcelled copy starts again at that initial value.
   */
  private double distanceKM = Double.MIN_VALUE;

  public static final Parcelable.Creator<Incident> CREATOR =
          new Parcelable.Creator<Incident>() {

            public Incident createFromParcel(Parcel in) {
              return new Incident(in);
            }

            public Incident[] newArray(int size) {
              return new Incident[size];
            }
          };

  /**
   * Gson builds instances through this constructor and then fills the annotated fields, so the
   * field initializers for id, distanceKM and the logger still run.
   */
  public Incident() {}

  /**
   * Sets only the parsed Date fields and leaves the startTime and endTime strings null. Those
   * strings are what equals and hashCode use; writeToParcel carries the Date fields as well.
   */
  public Incident(long id,
                  int version,
                  int type,
                  int severity,
                  double latitude,
                  double longitude,
                  Integer eventCode,
                  boolean impacting,
                  Date startTime,
                  Date endTime,
                  String source,
                  String shortDescription,
                  String fullDescription) {
    super();
    this.id = id;
    this.version = version;
    this.type = type;
    this.severity = severity;
    this.latitude = latitude;
    this.longitude = longitude;
    this.eventCode = eventCode;
    this.impacting = impacting;
    // Only the Date caches are filled here, so getStartTime and getEndTime return these values as
    // they are, without trying to parse anything.
    this.startTimeDate = startTime;
    this.endTimeDate = endTime;
    this.source = source;
    this.shortDescription = shortDescription;
    this.fullDescription = fullDescription;
  }

  // full constructor
  public Incident(long id,
                  int version,
                  int type,
                  int severity,
                  double latitude,
                  double longitude,
                  Integer eventCode,
                  boolean impacting,
                  Date startTime,
                  Date endTime,
                  String source,
                  String shortDescription,
                  String fullDescription,
                  DelayImpact delayImpact,
                  Community community,
                  GeoPoint centerPoint,
                  Collection<GeoPoint> tailPoints,
                  Collection<GeoPoint> lastDetourPoints,
                  ParameterizedDescription paramDescription ) {
    // Delegates the shared fields to the thirteen-argument constructor, so the startTime and
    // endTime strings stay null on this path too.
    this(id, version, type, severity, latitude, longitude, eventCode, impacting, startTime, endTime, source, shortDescription, fullDescription);
    this.delayImpact = delayImpact;
    this.community = community;
    this.head = centerPoint;
    // Copies the collections, so later changes to the caller's collections do not reach this
    // incident. A null argument stays null rather than becoming an empty list.
    this.tails = tailPoints == null ? null : new LinkedList<GeoPoint>(tailPoints);
    this.lastDetourPoints = lastDetourPoints == null ? null : new LinkedList<GeoPoint>(lastDetourPoints);
    this.parameterizedDescription = paramDescription;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering a
   * field in one method and not the other shifts every later read onto the wrong value.
   */
  public Incident(Parcel in) {
    id = in.readLong();
    version = in.readInt();
    type = in.readInt();
    severity = in.readInt();
    latitude = in.readDouble();
    longitude = in.readDouble();
    // eventCode was written with writeValue, so a null Integer comes back as null, which a plain
    // readInt could not represent.
    eventCode = (Integer)in.readValue(null);
    // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
    impacting = in.readInt() == 1;
    startTime = (String)in.readValue(null);
    endTime = (String)in.readValue(null);
    // The cached Dates travel alongside the strings. An incident built from Date values therefore
    // keeps its times after parcelling even though its strings are null.
    startTimeDate = (Date)in.readValue(null);
    endTimeDate = (Date)in.readValue(null);
    source = (String)in.readValue(null);
    shortDescription = (String)in.readValue(null);
    fullDescription = (String)in.readValue(null);
    // Each nested type's class loader is passed so readValue can find that type's CREATOR when
    // rebuilding it.
    delayImpact = (DelayImpact)in.readValue(DelayImpact.class.getClassLoader());
    community = (Community)in.readValue(Community.class.getClassLoader());
    head = (GeoPoint)in.readValue(GeoPoint.class.getClassLoader());
    // readArrayList returns an ArrayList, so after parcelling tails and lastDetourPoints are
    // ArrayLists rather than the LinkedLists the full constructor builds. List equals compares
    // only elements, so equality is unaffected.
    tails = in.readArrayList(GeoPoint.class.getClassLoader());
    lastDetourPoints = in.readArrayList(GeoPoint.class.getClassLoader());
    parameterizedDescription = (ParameterizedDescription)in.readValue(ParameterizedDescription.class.getClassLoader());
  }

  @Override
  public final int describeContents () {
    // Zero states that the written data holds no file descriptors.
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Fixed-width primitives go first. Nullable and nested values follow through writeValue, which
    // records a type tag with each value so the reader can restore nulls and the nested
    // Parcelables.
    dest.writeLong(id);
    dest.writeInt(version);
    dest.writeInt(type);
    dest.writeInt(severity);
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
    dest.writeValue(eventCode);
    dest.writeInt(impacting ? 1 : 0);
    dest.writeValue(startTime);
    dest.writeValue(endTime);
    dest.writeValue(startTimeDate);
    dest.writeValue(endTimeDate);
    dest.writeValue(source);
    dest.writeValue(shortDescription);
    dest.writeValue(fullDescription);
    dest.writeValue(delayImpact);
    dest.writeValue(community);
    dest.writeValue(head);
    // writeList stores each GeoPoint as a tagged value, which is why the reader passes GeoPoint's
    // class loader.
    dest.writeList(tails);
    dest.writeList(lastDetourPoints);
    dest.writeValue(parameterizedDescription);
  }

  /**
   * Gets the last computed distance to the <link>Incident</link> in kilometers
   */
  public final double getDistanceKM() {
    return distanceKM;
  }

  /**
   * Sets the distance to the <link>Incident</link> in km
   */
  public final void setDistanceKM(double distance) {
    distanceKM = distance;
  }

  /**
   * Gets the distance to the <link>Incident</link> from the given point,
   * in meters or miles depending on the user's unit setting
   */
  public final double getDistance(GeoPoint location) {
    // As a side effect, stores the kilometre result in distanceKM, so a later getDistanceKM
    // returns this value. location must be non-null because its coordinates are read directly.
    distanceKM = GeoUtils.distanceKM(location.getLatitude(),
            location.getLongitude(),
            getLatitude(),
            getLongitude());

    // Converts kilometres to the user's unit setting. For example, 2.5 km gives 2500.0 when the
    // setting is METERS, and otherwise GeoUtils.kmToMI(2.5). distanceKM itself stays in
    // kilometres.
    return UserPreferences.getSettingUnits() == UserPreferences.Unit.METERS ?
            distanceKM * 1000 :
            GeoUtils.kmToMI(distanceKM);
  }


  /**
   * @return the id
   */
  public final long getId() {
    return id;
  }

  /**
   * @return the version
   */
  public final int getVersion() {
    return version;
  }

  /**
   * @return the type
   */
  public final int getType() {
    return type;
  }

  /**
   * @return the eventCode
   */
  public final Integer getEventCode() {
    return eventCode;
  }

  /**
   * @return the severity
   */
  public final int getSeverity() {
    return severity;
  }

  /**
   * @return the latitude
   */
  public final double getLatitude() {
    return latitude;
  }

  /**
   * @return the longitude
   */
  public final double getLongitude() {
    return longitude;
  }

  /**
   * @return the location
   */
  public final GeoPoint getLocation() {
    // Builds a new GeoPoint on every call, so changing the returned point never changes the
    // incident's coordinates.
    return new GeoPoint(latitude, longitude);
  }

  /**
   * @return the impacting
   */
  public final boolean isImpacting() {
    return impacting;
  }

  /**
   * @return the startTime
   */
  public Date getStartTime() {
    // A null cache triggers a parse. If parsing throws, the failure is only logged and null is
    // returned. Because the cache is still null, the next call tries to parse again.
    if (this.startTimeDate == null) {
      try {
        this.startTimeDate = JalterenDateUtils.getDateFromString(startTime);
      } catch (ParseException e) {
        logger.debug("Unable to parse incident start time: {}", startTime);
      }
    }
    return startTimeDate;
  }


  /**
   * @return the endTime
   */
  public Date getEndTime() {
    // Same on-demand parse as getStartTime, with the same retry on the next call after a
    // ParseException.
    if (this.endTimeDate == null) {
      try {
        this.endTimeDate = JalterenDateUtils.getDateFromString(endTime);
      } catch (ParseException e) {
        logger.debug("Unable to parse incident end time: {}", endTime);
      }
    }
    return endTimeDate;
  }

  /**
   * @return the shortDescription
   */
  public final String getShortDescription() {
    return shortDescription;
  }

  /**
   * @return the fullDescription
   */
  public final String getFullDescription() {
    return fullDescription;
  }


  /**
   * Returns the short description, or the full description if the short one is empty,
   * or null if both are empty
   */
  public final String getDescription() {
    // TextUtils.isEmpty treats both null and "" as empty. So a short description of "" falls
    // through to the full one: short "" and full "Crash" gives "Crash".
    if (TextUtils.isEmpty(getShortDescription())) {
      if (TextUtils.isEmpty(getFullDescription())) {
        return null;
      }

      return getFullDescription();
    }

    return getShortDescription();
  }

  /**
   * @return the parameterizedDescription
   */
  public final ParameterizedDescription getParameterizedDescription() {
    return parameterizedDescription;
  }

  /**
   * @return the delayImpact
   */
  public final DelayImpact getDelayImpact() {
    return delayImpact;
  }

  /**
   * @return the head
   */
  public final GeoPoint getHead() {
    return head;
  }

  /**
   * @return the tails
   */
  public final List<GeoPoint> getTails() {
    // Returns a read-only view over the incident's own list. Callers see any later change to that
    // list, but a call such as add throws UnsupportedOperationException. A null list is returned
    // as null, not as an empty list.
    return tails == null ? null : Collections.unmodifiableList(tails);
  }

  /**
   * @return the detours
   */
  public final List<GeoPoint> getLastDetourPoints() {
    return lastDetourPoints == null ? null : Collections.unmodifiableList(lastDetourPoints);
  }

  /**
   * @return the source
   */
  public final String getSource() {
    return source;
  }

  /**
   * @return the community
   */
  public final Community getCommunity() {
    return community;
  }

  /*
   * Returns whether the incident was generated from crowdsourced data
   * (originally reported by a user).
   */
  public boolean isUgi() {
      // Each step checks for null before the next dereference. An incident with no community, no
      // contributor, or a null or empty contributor name therefore counts as not crowdsourced.
      return getCommunity() != null && getCommunity().getContributor() != null &&
        !TextUtils.isEmpty(getCommunity().getContributor().getName());
  }

  // Returns the angle in degrees that this Incident is relative to the direction the user is facing
  // 0 means straight ahead, 180 means directly behind, etc.
  public final double getBearingAngle(Location reference, double direction) {
      // Turns the incident's coordinates into an android Location so the platform's bearingTo can
      // measure the bearing from the reference point.
      Location incidentLoc = getLocation().toLocation("");
      double bearing = reference.bearingTo(incidentLoc);

        // bearingTo gives -180..180 and the direction 0..360: the difference is taken around the
        // circle, so wrap-around cases give 0..180 as well
        double angle = Math.abs(direction - bearing) % 360;
        // Folds angles above 180 onto the shorter way round. Direction 350 and bearing -10 give
        // 360 % 360 = 0. Direction 300 and bearing 20 give 280, returned as 80. Direction 10 and
        // bearing -170 give exactly 180, which is kept.
        return angle > 180 ? 360 - angle : angle;
    }

  /**
   * Compares every JSON-backed field, including the raw startTime and endTime strings. It does not
   * compare the cached Date fields, distanceKM or the logger.
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing getClass rather than using instanceof keeps equality symmetric. Only objects of
    // exactly the same class match, so a subclass instance never equals a plain Incident.
    if (getClass() != obj.getClass()) {
      return false;
    }

    Incident other = (Incident) obj;
    if (community == null) {
      if (other.community != null) return false;
    } else if (!community.equals(other.community)) return false;

    if (delayImpact == null) {
      if (other.delayImpact != null) return false;
    } else if (!delayImpact.equals(other.delayImpact)) return false;

    if (endTime == null) {
      if (other.endTime != null) return false;
    } else if (!endTime.equals(other.endTime)) return false;

    if (eventCode == null) {
      if (other.eventCode != null) return false;
    } else if (!eventCode.equals(other.eventCode)) return false;

    if (fullDescription == null) {
      if (other.fullDescription != null) return false;
    } else if (!fullDescription.equals(other.fullDescription)) return false;

    if (head == null) {
      if (other.head != null) return false;
    } else if (!head.equals(other.head)) return false;

    if ( id != other.id) return false;

    if (impacting != other.impacting) return false;

    if (lastDetourPoints == null) {
      if (other.lastDetourPoints != null) return false;
    } else if (!lastDetourPoints.equals(other.lastDetourPoints)) return false;

    // Doubles are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
    // This matches how hashCode hashes them.
    if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) return false;

    if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) return false;

    if (parameterizedDescription == null) {
      if (other.parameterizedDescription != null) return false;

    } else if (!parameterizedDescription.equals(other.parameterizedDescription)) return false;

    if (severity != other.severity) return false;

    if (shortDescription == null) {
      if (other.shortDescription != null) return false;
    } else if (!shortDescription.equals(other.shortDescription)) return false;

    if (source == null) {
      if (other.source != null) return false;
    } else if (!source.equals(other.source)) return false;

    if (startTime == null) {
      if (other.startTime != null) return false;
    } else if (!startTime.equals(other.startTime)) return false;

    if (tails == null) {
      if (other.tails != null) return false;
    } else if (!tails.equals(other.tails)) return false;

    if (type != other.type) return false;

    if (this.version != other.version) return false;

    return true;
  }

  /**
   * Combines the same fields equals checks, in the same order, using the multiply-by-31 pattern,
   * so equal incidents hash equally. A null reference contributes 0.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;

    result = prime * result + (community == null ? 0 : community.hashCode());

    result = prime * result + (delayImpact == null ? 0 : delayImpact.hashCode());

    result = prime * result + (endTime == null ? 0 : endTime.hashCode());

    result = prime * result + (eventCode == null ? 0 : eventCode.hashCode());

    result = prime * result + (fullDescription == null ? 0 : fullDescription.hashCode());

    result = prime * result + (head == null ? 0 : head.hashCode());

    // The >>> operator binds tighter than ^, so this is id ^ (id >>> 32), which folds the high 32
    // bits into the low ones. For id 5 the high half is 0 and the term is 5.
    result = prime * result + (int) (this.id ^ this.id >>> 32);

    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (this.impacting ? 1231 : 1237);

    result = prime * result + (lastDetourPoints == null ? 0 : lastDetourPoints.hashCode());

    // Each coordinate's raw bits are folded the same way as id, in line with the bit-pattern
    // comparison in equals.
    long temp = 0;
    temp = Double.doubleToLongBits(latitude);
    result = prime * result + (int) (temp ^ temp >>> 32);

    temp = Double.doubleToLongBits(longitude);
    result = prime * result + (int) (temp ^ temp >>> 32);

    result = prime * result + (parameterizedDescription == null ? 0 : parameterizedDescription.hashCode());

    result = prime * result + severity;

    result = prime * result + (shortDescription == null ? 0 : shortDescription.hashCode());

    result = prime * result + (source == null ? 0 : source.hashCode());

    result = prime * result + (startTime == null ? 0 : startTime.hashCode());

    result = prime * result + (tails == null ? 0 : tails.hashCode());

    result = prime * result + type;

    result = prime * result + this.version;

    return result;
  }

  @Override
  public final String toString() {
    // Builds a new Gson on every call. serializeSpecialFloatingPointValues stops Gson from
    // throwing on NaN or infinite doubles, which it rejects by default. Output keys follow the
    // SerializedName values, and the transient logger is left out.
    return new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(this);
  }

  /**
   * This class defines the delay impact of a flow event and the impact
   * in comparison to free flow and typical, historical values.
   */
  public static final class DelayImpact implements Parcelable {

    @SerializedName("fromTypicalMinutes")
    private double typicalMinutes;
    @SerializedName("FromFreeFlowMinutes")
    private double freeFlowMinutes;
    @SerializedName("Distance")
    private double distance;
    @SerializedName("Abnormal")
    private boolean abnormal;
    public static final Parcelable.Creator<DelayImpact> CREATOR =
            new Parcelable.Creator<DelayImpact>() {

              public DelayImpact createFromParcel(Parcel in) {
                return new DelayImpact(in);
              }

              public DelayImpact[] newArray(int size) {
                return new DelayImpact[size];
              }
            };
    public DelayImpact() {}

    public DelayImpact(double typicalMinutes, double freeFlowMinutes, double distance, boolean isAbnormal) {
      this.typicalMinutes = typicalMinutes;
      this.freeFlowMinutes = freeFlowMinutes;
      this.distance = distance;
      this.abnormal = isAbnormal;
    }


    /**
     * Reads the four fields in the order writeToParcel writes them. The flag is restored from its
     * 0/1 int.
     */
    public DelayImpact(Parcel in) {
      typicalMinutes = in.readDouble();
      freeFlowMinutes = in.readDouble();
      distance = in.readDouble();
      abnormal = in.readInt() == 1;
    }

    public final int describeContents() {
      return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(typicalMinutes);
      dest.writeDouble(freeFlowMinutes);
      dest.writeDouble(distance);
      dest.writeInt(abnormal ? 1 : 0);
    }

    /**
     * The delay in minutes relative to typical conditions.
     *
     * @return double
     */
    public final double getTypicalMinutes() {
      return typicalMinutes;
    }

    /**
     * The delay in minutes relative to free flow conditions.
     *
     * @return double
     */
    public final double getFreeFlowMinutes() {
      return freeFlowMinutes;
    }

    /**
     * The distance for which the impact applies.
     *
     * @return double
     */
    public final double getDistance() {
      return distance;
    }

    /**
     * Flag determining if the delay is abnormal or not.
     */
    public final boolean isAbnormal() {
      return abnormal;
    }

    /**
     * Hashes the flag first, then each double's folded bit pattern. For example, abnormal true
     * contributes 1231 before the three doubles are mixed in.
     */
    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (abnormal ? 1231 : 1237);

      long temp;
      temp = Double.doubleToLongBits(distance);
      result = prime * result + (int) (temp ^ (temp >>> 32));

      temp = Double.doubleToLongBits(freeFlowMinutes);
      result = prime * result + (int) (temp ^ (temp >>> 32));

      temp = Double.doubleToLongBits(typicalMinutes);
      result = prime * result + (int) (temp ^ (temp >>> 32));
      return result;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;

      if (getClass() != obj.getClass()) return false;

      DelayImpact other = (DelayImpact) obj;
      if (abnormal != other.abnormal) return false;

      // Bit-pattern comparison treats two NaN values as equal and 0.0 as different from -0.0,
      // matching hashCode.
      if (Double.doubleToLongBits(distance) != Double.doubleToLongBits(other.distance)) return false;

      if (Double.doubleToLongBits(freeFlowMinutes) != Double.doubleToLongBits(other.freeFlowMinutes)) return false;

      if (Double.doubleToLongBits(typicalMinutes) != Double.doubleToLongBits(other.typicalMinutes)) return false;

      return true;
    }

  }

  /**
   * This class defines a crossroad for traffic events.
   */
  public static final class CrossRoad implements Parcelable {

    @SerializedName("tmcCodeField")
    private String tmcCodeField;

    @SerializedName("valueField")
    private String crossRoadName;
    public static final Parcelable.Creator<CrossRoad> CREATOR =
            new Parcelable.Creator<CrossRoad>() {

              public CrossRoad createFromParcel(Parcel in) {
                return new CrossRoad(in);
              }

              public CrossRoad[] newArray(int size) {
                return new CrossRoad[size];
              }
            };

    public CrossRoad() {}


    /**
     * Both fields use readString and writeString pairs in the same order, so a null name or code
     * comes back as null.
     */
    public CrossRoad(Parcel in) {
      tmcCodeField = in.readString();
      crossRoadName = in.readString();
    }

    public final void writeToParcel(Parcel dest, int flags) {
      dest.writeString(tmcCodeField);
      dest.writeString(crossRoadName);
    }

    @Override
    public final int describeContents() {
      return 0;
    }

    /**
     * Hashes the name and then the code, the same two fields equals compares, so equal crossroads
     * hash equally.
     */
    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (this.crossRoadName == null ? 0 : this.crossRoadName.hashCode());
      result = prime * result + (this.tmcCodeField == null ? 0 : this.tmcCodeField.hashCode());
      return result;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }

      CrossRoad other = (CrossRoad) obj;

      if (this.crossRoadName == null) {
        if (other.crossRoadName != null) {
          return false;
        }
      } else if (!this.crossRoadName.equals(other.crossRoadName)) {
        return false;
      }

      if (this.tmcCodeField == null) {
        if (other.tmcCodeField != null) {
          return false;
        }
      } else if (!this.tmcCodeField.equals(other.tmcCodeField)) {
        return false;
      }

      return true;
    }
  }

  /**
   * This class defines the actual parameters of the text that describes
   * the event when the event is presented as parameterized text.
   */
  public static final class ParameterizedDescription implements Parcelable {

    /**
     * A plain int, so a JSON object without eventCode leaves 0 here. This differs from Incident's
     * nullable Integer eventCode.
     */
    @SerializedName("eventCode")
    private int eventCode;

    @SerializedName("EventText")
    private String eventText;

    @SerializedName("RoadName")
    private String roadName;

    @SerializedName("Direction")
    private String direction;

    @SerializedName("FromLocation")
    private String fromLocation;

    @SerializedName("ToLocation")
    private String toLocation;

    /**
     * A nested Parcelable written with writeValue, so a null crossroad is preserved across
     * parcelling.
     */
    @SerializedName("Crossroad1")
    private CrossRoad crossroad1;

    @SerializedName("Crossroad2")
    private CrossRoad crossroad2;

    @SerializedName("Position1")
    private String position1;

    @SerializedName("Position2")
    private String position2;

    public static final Parcelable.Creator<ParameterizedDescription> CREATOR =
            new Parcelable.Creator<ParameterizedDescription>() {

              public ParameterizedDescription createFromParcel(Parcel in) {
                return new ParameterizedDescription(in);
              }

              public ParameterizedDescription[] newArray(int size) {
                return new ParameterizedDescription[size];
              }
            };

    public ParameterizedDescription() {}

    public ParameterizedDescription(int eventCode,
                                    String eventText,
                                    String roadName,
                                    String direction,
                                    String fromLocation,
                                    String toLocation,
                                    CrossRoad crossroad1,
                                    CrossRoad crossroad2,
                                    String position1,
                                    String position2) {
      super();
      this.eventCode = eventCode;
      this.eventText = eventText;
      this.roadName = roadName;
      this.direction = direction;
      this.fromLocation = fromLocation;
      this.toLocation = toLocation;
      this.crossroad1 = crossroad1;
      this.crossroad2 = crossroad2;
      this.position1 = position1;
      this.position2 = position2;
    }


    /**
     * Strings use readString and the two crossroads use readValue with CrossRoad's class loader,
     * mirroring the mix of writeString and writeValue in writeToParcel.
     */
    public ParameterizedDescription(Parcel in) {
      eventCode = in.readInt();
      eventText = in.readString();
      roadName = in.readString();
      direction = in.readString();
      fromLocation = in.readString();
      toLocation = in.readString();
      crossroad1 = (CrossRoad)in.readValue(CrossRoad.class.getClassLoader());
      crossroad2 = (CrossRoad)in.readValue(CrossRoad.class.getClassLoader());
      position1 = in.readString();
      position2 = in.readString();
    }

    public final int describeContents() {
      return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(eventCode);
      dest.writeString(eventText);
      dest.writeString(roadName);
      dest.writeString(direction);
      dest.writeString(fromLocation);
      dest.writeString(toLocation);
      dest.writeValue(crossroad1);
      dest.writeValue(crossroad2);
      dest.writeString(position1);
      dest.writeString(position2);
    }

    /**
     * @return the eventCode
     */
    public final int getEventCode() {
      return eventCode;
    }

    /**
     * @return the eventText
     */
    public final String getEventText() {
      return eventText;
    }

    /**
     * @return the roadName
     */
    public final String getRoadName() {
      return roadName;
    }

    /**
     * @return the direction
     */
    public final String getDirection() {
      return direction;
    }

    /**
     * @return the fromLocation
     */
    public final String getFromLocation() {
      return fromLocation;
    }

    /**
     * @return the toLocation
     */
    public final String getToLocation() {
      return toLocation;
    }

    /**
     * @return the position1
     */
    public final String getPosition1() {
      return position1;
    }

    /**
     * @return the position2
     */
    public final String getPosition2() {
      return position2;
    }

    /**
     * Covers all ten fields in alphabetical order, the same set equals compares.
     */
    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (this.crossroad1 == null ? 0 : this.crossroad1.hashCode());
      result = prime * result + (this.crossroad2 == null ? 0 : this.crossroad2.hashCode());
      result = prime * result + (this.direction == null ? 0 : this.direction.hashCode());
      result = prime * result + this.eventCode;
      result = prime * result + (this.eventText == null ? 0 : this.eventText.hashCode());
      result = prime * result + (this.fromLocation == null ? 0 : this.fromLocation.hashCode());
      result = prime * result + (this.position1 == null ? 0 : this.position1.hashCode());
      result = prime * result + (this.position2 == null ? 0 : this.position2.hashCode());
      result = prime * result + (this.roadName == null ? 0 : this.roadName.hashCode());
      result = prime * result + (this.toLocation == null ? 0 : this.toLocation.hashCode());
      return result;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }

      ParameterizedDescription other = (ParameterizedDescription) obj;
      if (this.crossroad1 == null) {
        if (other.crossroad1 != null) {
          return false;
        }
      } else if (!this.crossroad1.equals(other.crossroad1)) {
        return false;
      }

      if (this.crossroad2 == null) {
        if (other.crossroad2 != null) {
          return false;
        }
      } else if (!this.crossroad2.equals(other.crossroad2)) {
        return false;
      }

      if (this.direction == null) {
        if (other.direction != null) {
          return false;
        }
      } else if (!this.direction.equals(other.direction)) {
        return false;
      }

      if (this.eventCode != other.eventCode) {
        return false;
      }
      if (this.eventText == null) {
        if (other.eventText != null) {
          return false;
        }
      } else if (!this.eventText.equals(other.eventText)) {
        return false;
      }


      if (this.fromLocation == null) {
        if (other.fromLocation != null) {
          return false;
        }
      } else if (!this.fromLocation.equals(other.fromLocation)) {
        return false;
      }

      if (this.position1 == null) {
        if (other.position1 != null) {
          return false;
        }
      } else if (!this.position1.equals(other.position1)) {
        return false;
      }

      if (this.position2 == null) {
        if (other.position2 != null) {
          return false;
        }
      } else if (!this.position2.equals(other.position2)) { return false; }

      if (this.roadName == null) {
        if (other.roadName != null) {
          return false;
        }

      } else if (!this.roadName.equals(other.roadName)) { return false; }

      if (this.toLocation == null) {
        if (other.toLocation != null) {
          return false;
        }
      } else if (!this.toLocation.equals(other.toLocation)) {
        return false;
      }


      return true;
    }

  }

  /**
   * This class defines the community (UGI) attributes for the
   * traffic incident.
   */
  public static final class Community implements Parcelable {


    @SerializedName("accuracy")
    private String accuracy;

    /**
     * Incident.isUgi looks at this contributor's name to decide whether the incident is
     * crowdsourced.
     */
    @SerializedName("Contributor")
    private Contributor contributor;
    public static final Parcelable.Creator<Community> CREATOR =
            new Parcelable.Creator<Community>() {

              public Community createFromParcel(Parcel in) {
                return new Community(in);
              }

              public Community[] newArray(int size) {
                return new Community[size];
              }
            };
    public Community() {}

    public Community(String accuracy, Contributor contributor) {
      super();
      this.accuracy = accuracy;
      this.contributor = contributor;
    }


    /**
     * accuracy uses readString while contributor goes through readValue with Contributor's class
     * loader, matching writeToParcel.
     */
    public Community(Parcel in) {
      accuracy = in.readString();
      contributor = (Contributor)in.readValue(Contributor.class.getClassLoader());
    }

    public final int describeContents() {
      return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
      dest.writeString(accuracy);
      dest.writeValue(contributor);
    }

    /**
     * @return the accuracy
     */
    public final String getAccuracy() {
      return accuracy;
    }

    /**
     * @return the contributor
     */
    public final Contributor getContributor() {
      return contributor;
    }

    /**
     * A null field contributes 0. A Community with neither field set hashes to 31 * (31 * 1 + 0) +
     * 0 = 961.
     */
    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (this.accuracy == null ? 0 : this.accuracy.hashCode());
      result = prime * result + (this.contributor == null ? 0 : this.contributor.hashCode());
      return result;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }

      if (getClass() != obj.getClass()) {
        return false;
      }
      Community other = (Community) obj;
      if (this.accuracy == null) {
        if (other.accuracy != null) {
          return false;
        }
      } else if (!this.accuracy.equals(other.accuracy)) {
        return false;
      }

      if (this.contributor == null) {
        if (other.contributor != null) {
          return false;
        }
      } else if (!this.contributor.equals(other.contributor)) {
        return false;
      }

      return true;
    }
  }

  /**
   * This class defines the contributor for the traffic event
   * when it is sourced from UGI.
   */
  public static final class Contributor implements Parcelable {

    /**
     * Read by Incident.isUgi. A null or empty name there makes the incident count as not
     * crowdsourced.
     */
    @SerializedName("displayName")
    private String name;

    @SerializedName("trustLevel")
    private String trustLevel;

    /**
     * Travels through the Parcel as an int, 1 for true and 0 for false.
     */
    @SerializedName("isreporter")
    private boolean isReporter;

    public static final Parcelable.Creator<Contributor> CREATOR =
            new Parcelable.Creator<Contributor>() {

              public Contributor createFromParcel(Parcel in) {
                return new Contributor(in);
              }

              public Contributor[] newArray(int size) {
                return new Contributor[size];
              }
            };
    public Contributor() {}

    public Contributor(String name, String trustLevel, boolean isReporter) {
      super();
      this.name = name;
      this.trustLevel = trustLevel;
      this.isReporter = isReporter;
    }


    /**
     * Reads name, then trustLevel, then the flag, which is the order writeToParcel writes them.
     */
    public Contributor(Parcel in) {
      name = in.readString();
      trustLevel = in.readString();
      isReporter = in.readInt() == 1;
    }

    public final int describeContents() {
      return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name);
      dest.writeString(trustLevel);
      dest.writeInt(isReporter ? 1 : 0);
    }

    /**
     * @return the name
     */
    public final String getName() {
      return name;
    }

    /**
     * @return the trustLevel
     */
    public final String getTrustLevel() {
      return trustLevel;
    }

    /**
     * @return the isReporter
     */
    public final boolean isReporter() {
      return isReporter;
    }

    /**
     * With isReporter false and both strings null, the result is 31 * (31 * (31 + 1237) + 0) + 0 =
     * 1218548.
     */
    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (this.isReporter ? 1231 : 1237);
      result = prime * result + (this.name == null ? 0 : this.name.hashCode());
      result = prime * result + (this.trustLevel == null ? 0 : this.trustLevel.hashCode());
      return result;
    }

    /**
     * Checks the flag first, then each string with a null-aware comparison. Two contributors with
     * null names and null trust levels are equal whenever their flags match.
     */
    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      Contributor other = (Contributor) obj;
      if (this.isReporter != other.isReporter) {
        return false;
      }

      if (this.name == null) {
        if (other.name != null) {
          return false;
        }
      } else if (!this.name.equals(other.name)) {
        return false;
      }

      if (this.trustLevel == null) {
        if (other.trustLevel != null) {
          return false;
        }
      } else if (!this.trustLevel.equals(other.trustLevel)) {
        return false;
      }

      return true;
    }
  }
}
