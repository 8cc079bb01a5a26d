package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Entity designed to hold Trip information that has been fetched by querying for the
 * trip information via trip IDs.
 */
@Root(strict = false)
public class TripInformation {
    /**
     * Trip status ID
     */
    @Attribute private int statusId;

    /**
     * Trip ID
     */
    @Attribute private long id;

    /**
     * Trip Voice Tag
     */
    @Attribute private String voiceTag;

    /**
     * Trip Description
     */
    @Attribute private String description;

    /**
     * XML Element holding origin information.
     */
    @Element(name = "Origin") private TravelPoint origin;

    /**
     * XML Element holding destination information.
     */
    @Element(name = "Destination") private TravelPoint destination;

    /**
     * XML Element holding trip route information that includes the travel times.
     */
    @Element(name = "Route") private RouteTravelTime route;

    /**
     * Gets trip status ID.
     *
     * @return Trip status ID.
     */
    public int getStatusId() {
        return statusId;
    }

    /**
     * Gets trip ID.
     *
     * @return Trip ID.
     */
    public long getTripID() {
        return id;
    }

    /**
     * Gets voice tag.
     *
     * @return Voice tag.
     */
    public String getVoiceTag() {
        return voiceTag;
    }

    /**
     * Gets trip description.
     *
     * @return Trip description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets trip origin geo location.
     *
     * @return A <code>GeoPoint</code> representing the trip origin.
     */
    public GeoPoint getOrigin() {
        // Builds a new GeoPoint on every call from the parsed origin; null when no origin was set.
        if (null != origin) {
            return new GeoPoint(origin.getLatitude(), origin.getLongitude());
        }
        return null;
    }

    /**
     * Gets trip destination geo location.
     *
     * @return A <code>GeoPoint</code> representing the trip destination.
     */
    public GeoPoint getDestination() {
        // Same as getOrigin: a new GeoPoint per call, or null when no destination was set.
        if (null != destination) {
            return new GeoPoint(destination.getLatitude(), destination.getLongitude());
        }
        return null;
    }

    /**
     * Gets trip route and travel time information.
     *
     * @return A <code>RouteTravelTime</code> that holds route id, uncongested travel time,
     *         and a list of travel times.
     */
    public RouteTravelTime getRoute() {
        return route;
    }

    public static class TravelPoint {
        @Attribute private double latitude;
        @Attribute private double longitude;

        public TravelPoint() {
            latitude = 0;
            longitude = 0;
        }

        public TravelPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class RouteTravelTime {
        @SerializedName("Id") private long id;

        public long getRouteID() {
            return id;
        }

        @SerializedName("UncongestedTravelTimeMinutes") private int uncongestedTravelTimeMinutes;

        public int getUncongestedTravelTime() {
            return uncongestedTravelTimeMinutes;
        }

        @SerializedName("TravelTimes") private List<TravelTime> travelTimes;

        public List<TravelTime> getTravelTimes() {
            return travelTimes;
        }

        /**
         * Minutes between the first two entries of travelTimes. Only entries 0 and 1 are read;
         * later entries are not checked.
         */
        public int getTravelTimesInterval() {
            long MS_PER_MINUTE = 1000 * 60;
            long timeDiffMS;

            // A null list, fewer than two entries, or a missing time on either entry all give 0,
            // the same result as two equal times.
            if (null != travelTimes
                    && travelTimes.size() > 1)
            {
                TravelTime travelTimeZero = travelTimes.get(0);
                TravelTime travelTimeOne = travelTimes.get(1);

                // Each entry uses its departure time and falls back to its arrival time, so entry
                // 0 and entry 1 may be compared on different kinds of time.
                Date date0 = travelTimeZero.getDepartureTime() == null ? travelTimeZero.getArrivalTime() : travelTimeZero.getDepartureTime();
                Date date1 = travelTimeOne.getDepartureTime() == null ? travelTimeOne.getArrivalTime() : travelTimeOne.getDepartureTime();

                if (null != date0 && null != date1) {
                    timeDiffMS = date1.getTime() - date0.getTime();
                    // Integer division truncates: 08:00 to 08:15 is 900000 ms, giving 15; a 90 s
                    // gap gives 1. A later time in entry 0 gives a negative result.
                    return (int) (timeDiffMS / MS_PER_MINUTE);
                }
            }
            return 0;
        }
    }

    public static class TravelTime {
        /**
         * Ids follow the quality scale; UNKNOWN also marks a TravelTime whose quality has not been
         * computed yet.
         */
        public enum RouteQuality {
            STOP_AND_GO(0),
            HEAVY(1),
            MODERATE(2),
            FREE_FLOW(3),
            CLOSED(255),
            UNKNOWN(-1);

            public int routeQualityId;

            RouteQuality(int pRouteQualityId) {
                routeQualityId = pRouteQualityId;
            }
        }

        @SerializedName("DepartureTime") private String departureTimeStringUtc;
        @SerializedName("ArrivalTime") private String arrivalTimeStringUtc;
        @SerializedName("TravelTimeMinutes") private int travelTimeMinutes = 0;
        @SerializedName("AbnormalityMinutes") private int abnormalityMinutes = 0;
        @SerializedName("AverageSpeed") private double averageSpeed;
        @SerializedName("RouteHasClosures") private boolean routeHasClosures;
        @SerializedName("RouteRestricted") private boolean routeRestricted;
        private RouteQuality routeQuality = RouteQuality.UNKNOWN;

        /**
         * Parses the stored string on every call. A ParseException gives null instead of
         * propagating.
         */
        public Date getDepartureTime() {
            Date returnDate = null;

            try {
                returnDate = JalterenDateUtils.getDateFromString(departureTimeStringUtc);
            } catch(ParseException parseException) {}

            return returnDate;
        }

        /**
         * Same parsing rules as getDepartureTime.
         */
        public Date getArrivalTime() {
            Date returnDate = null;

            try {
                returnDate = JalterenDateUtils.getDateFromString(arrivalTimeStringUtc);
            } catch(ParseException parseException) {}

            return returnDate;
        }

        public int getTravelTime() {
            return travelTimeMinutes;
        }
        public int getAbnormailtyMinutes() {
            return abnormalityMinutes;
        }
        public double getAverageSpeed() {
            return averageSpeed;
        }
        public boolean doesRouteHaveClosures() {
            return routeHasClosures;
        }
        public boolean isRouteRestricted() { return routeRestricted; }

        /**
         * Determines the route quality from the ratio between the expected travel time
         * and the uncongested travel time, expressed as a percentage above uncongested:
         * 100 * (travelTime / uncongested - 1)
         *
         * Based on the determined value, the route quality is the following:
         *  STOP_AND_GO: 75% and up
         *  HEAVY: Between 75% and 50%
         *  MODERATE: Between 50% and 25%
         *  FREE_FLOW: strictly less than 25%
         *
         * Route quality is CLOSED if the route has closures or is restricted.
         * @param uncongestedMinutes Uncongested travel time in minutes.
         * @return An appropriate <code>RouteQuality</code> based on the travel information.
         */
        public RouteQuality getRouteQuality(int uncongestedMinutes) {
            // The first computed result is kept: later calls return it even when given a different
            // uncongestedMinutes. The computation never produces UNKNOWN, so it runs at most once
            // per instance.
            if (routeQuality == RouteQuality.UNKNOWN) {
                // Computed once and cached.
                determineRouteQualityFromUncongestedMinutes(uncongestedMinutes);
            }

            return routeQuality;
        }

        private void determineRouteQualityFromUncongestedMinutes(int uncongestedMinutes) {
            double abnormalRatio;
            double qualityMetric;

            // Closures and restrictions take precedence over any travel-time ratio.
            if (doesRouteHaveClosures() || isRouteRestricted()) {
                routeQuality = RouteQuality.CLOSED;
                return;
            }

            // Guards the division below; a zero on either side is treated as no delay.
            if (uncongestedMinutes == 0 || this.getTravelTime() == 0) {
                // At this point, we cover only when either one is zero.
                // In this case, no traffic jams so 0% exact.
                routeQuality = RouteQuality.FREE_FLOW;
            } else {
                // Example: 30 min against 20 uncongested is ratio 1.5, metric 50, which is HEAVY
                // because each band's lower bound is inclusive (exactly 25 is MODERATE, exactly 75
                // is STOP_AND_GO).
                abnormalRatio = (double) this.getTravelTime() / (double) uncongestedMinutes;

                // Subtract 1 because a perfect route has a ratio of 1.0.
                qualityMetric = 100 * (abnormalRatio - 1);

                // A travel time shorter than uncongested gives a negative metric and lands here as
                // FREE_FLOW.
                if (qualityMetric < 25) {
                    routeQuality = RouteQuality.FREE_FLOW;
                } else if (qualityMetric < 50) {
                    routeQuality = RouteQuality.MODERATE;
                } else if (qualityMetric < 75) {
                    routeQuality = RouteQuality.HEAVY;
                } else {
                    routeQuality = RouteQuality.STOP_AND_GO;
                }
            }
        }

    }
}
