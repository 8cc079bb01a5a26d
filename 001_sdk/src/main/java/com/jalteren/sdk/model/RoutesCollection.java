/*
 * Wraps a routes API result. Gson fills it with a Trip holding the routes and a flat list of
 * incident bodies, and postParse then decodes each route's points and links incident ids to those
 * bodies. initIncidentsMap builds an id-keyed index from the incident list, and matchIncidents
 * must run after it to replace each route's incidents with the bodies it finds. The same
 * index-then-match step runs again when a RoutesResponse is rebuilt from a Parcel, because the
 * index is not written out. statusId and statusText are inherited and are parcelled after the
 * response.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutesCollection extends JsonEntityBase implements Parcelable {

    @SerializedName("result")
    private RoutesResponse response;

    public static class RoutesResponse implements Parcelable {

        @SerializedName("Trip")
        private Trip trip;

        @SerializedName("Incidents")
        private List<Incident> incidents = new ArrayList<Incident>();

        /**
         * Id-to-incident index built by initIncidentsMap. It is not parcelled, so it is rebuilt
         * after unparcelling.
         */
        private Map<Long, Incident> incidentBodiesMap;

        public List<Route> getRoutes() {

            // A response without a Trip yields null rather than an empty list, and the callers in
            // this class check for that.
            if (trip == null) {
                return null;
            }

            return trip.getRoutes();
        }

        private void initIncidentsMap() {

            // A new map on each call keeps repeated calls from mixing in earlier entries. When two
            // incidents share an id, the later one in the list wins.
            incidentBodiesMap = new HashMap<Long, Incident>();

            // Map all incidents for fast search
            if (null != incidents && !incidents.isEmpty()) {
                for (Incident i : incidents) {
                    this.incidentBodiesMap.put(i.getId(), i);
                }
            }
        }

        private void matchIncidents() {
            // Reads incidentBodiesMap, so initIncidentsMap has to run first.
            if (getRoutes() == null) return;

            for (Route r : getRoutes()) {

                // Routes with no ids keep whatever incident list they already hold.
                if (r.getIncidentIds() == null || r.getIncidentIds().isEmpty()) {
                    continue;
                }

                ArrayList<Incident> newIncidents = new ArrayList<Incident>();

                for (Long incId : r.getIncidentIds()) {

                    // Ids with no matching body are skipped, and the result keeps the ids' order
                    // including repeats. Ids 7, 9, 7 with only 7 known give a list holding
                    // incident 7 twice.
                    if (this.incidentBodiesMap.containsKey(incId.longValue())) {
                        newIncidents.add(this.incidentBodiesMap.get(incId.longValue()));
                    }
                }
                r.setIncidents(newIncidents);
            }
        }

        @Override
        public final String toString() {

            try {
                // Special floating values such as NaN are allowed so they do not stop
                // serialization. Any other failure is turned into a message string instead of
                // being thrown.
                Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                return gson.toJson(this);
            }
            catch (Exception ex) {
                return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
            }
        }

        static class Trip implements Parcelable {

            @SerializedName("Routes")
            private List<Route> routes;

            public List<Route> getRoutes() {
                return routes;
            }

            // Parcelable stuff
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeTypedList(this.routes);
            }

            public Trip() {
            }

            private Trip(Parcel in) {
                this.routes = new ArrayList<Route>();
                in.readTypedList(this.routes, Route.CREATOR);
            }

            public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
                public Trip createFromParcel(Parcel source) {
                    return new Trip(source);
                }

                public Trip[] newArray(int size) {
                    return new Trip[size];
                }
            };
        }

        // Parcelable stuff
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.trip, flags);
            dest.writeTypedList(this.incidents);
        }

        public RoutesResponse() {
        }

        private RoutesResponse(Parcel in) {
            this.trip = in.readParcelable(Trip.class.getClassLoader());
            in.readTypedList(this.incidents, Incident.CREATOR);

            // Rebuilds the index and relinks the incidents after reading, so unparcelled routes
            // point to the same Incident objects as this response's list.
            initIncidentsMap();
            matchIncidents();
        }

        public static final Parcelable.Creator<RoutesResponse> CREATOR = new Parcelable.Creator<RoutesResponse>() {
            public RoutesResponse createFromParcel(Parcel source) {
                return new RoutesResponse(source);
            }

            public RoutesResponse[] newArray(int size) {
                return new RoutesResponse[size];
            }
        };
    }

    @Override
    public void postParse() {

        // Does nothing when the result key was absent.
        if (null != this.response) {

            List<Route> routes = this.response.getRoutes();
            if (null != routes && routes.size() != 0) {
                // decode compressed points
                for (Route r : routes)
                    r.decodeCompressedPoints();
            }
            // Runs even when there are no routes; matchIncidents then returns early.
            this.response.initIncidentsMap();
            this.response.matchIncidents();
        }
    }

    public List<Route> getRoutes() {

        // Dereferences response directly, so it needs a parsed or unparcelled result. It returns
        // null when that result has no Trip.
        return this.response.getRoutes();
    }

    // Parcelable stuff
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.response, flags);
        // The Parcel constructor reads these three values back in this order.
        dest.writeInt(this.statusId);
        dest.writeString(this.statusText);
    }

    public RoutesCollection() {
    }

    private RoutesCollection(Parcel in) {
        this.response = in.readParcelable(RoutesResponse.class.getClassLoader());
        this.statusId = in.readInt();
        this.statusText = in.readString();
    }

    public static final Parcelable.Creator<RoutesCollection> CREATOR = new Parcelable.Creator<RoutesCollection>() {
        public RoutesCollection createFromParcel(Parcel source) {
            return new RoutesCollection(source);
        }

        public RoutesCollection[] newArray(int size) {
            return new RoutesCollection[size];
        }
    };
}
