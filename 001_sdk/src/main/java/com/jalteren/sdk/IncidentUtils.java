package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;

import java.util.Comparator;
import java.util.HashSet;

/**
 * Help class that add utility methods to work with incidents
 */
public class IncidentUtils {
    /**
     * Event codes treated as road closures. isRoadClosure rejects a null code before looking it up
     * here.
     */
    private static HashSet<Integer> roadClosureEventCodes = new HashSet<Integer>();

    static {
        roadClosureEventCodes.add(16);
        roadClosureEventCodes.add(24);
        roadClosureEventCodes.add(25);
        roadClosureEventCodes.add(240);
        roadClosureEventCodes.add(241);
        roadClosureEventCodes.add(246);
        roadClosureEventCodes.add(401);
        roadClosureEventCodes.add(735);
        roadClosureEventCodes.add(947);
        roadClosureEventCodes.add(957);
    }// end static

    /**
     * Checks if given event code corresponds to road closure
     *
     * @param eventCode event code to check
     *
     * @return a value indicating whether a given event is road closure
     */
    public static boolean isRoadClosure(Integer eventCode) {
        if (eventCode == null) {
            return false;
        }
        return roadClosureEventCodes.contains(eventCode);
    }// end method

    /**
     * Provides comparator which sorts incidents in such order:<br>
     * 1. Road closure (closest result)<br>
     * 2. Other incidents (by severity, then closest result)<br>
     * 3. Construction (closest result)
     *
     * @return comparator for incident alerts
     */
    public static Comparator<Incident> getDefaultComparator() {
        return new Comparator<Incident>() {

            @Override
            public int compare(Incident o1, Incident o2) {
                boolean o1isRoadClosure = isRoadClosure(o1.getEventCode());
                boolean o2isRoadClosure = isRoadClosure(o2.getEventCode());
                // type 1 - construction
                boolean o1isConstruction = o1.getType() == IncidentsManager.INCIDENT_TYPE_CONSTRUCTION;
                boolean o2isConstruction = o2.getType() == IncidentsManager.INCIDENT_TYPE_CONSTRUCTION;

                if (o1isRoadClosure && o2isRoadClosure) {
                    // The distance difference is scaled to metres and truncated to int, so
                    // incidents less than 1 m apart compare equal. For example, 1.2345 km vs
                    // 1.2340 km gives 0.
                    return (int) ((o1.getDistanceKM() - o2.getDistanceKM()) * 1000);
                }

                if (o1isRoadClosure) {
                    return -1;
                }

                if (o2isRoadClosure) {
                    return 1;
                }

                if (o1isConstruction && o2isConstruction) {
                    return (int) ((o1.getDistanceKM() - o2.getDistanceKM()) * 1000);
                }

                if (!o1isRoadClosure && o1isConstruction) {
                    return 1;
                }

                if (!o2isRoadClosure && o2isConstruction) {
                    return -1;
                }

                // compare by severity
                int severityDiff = o2.getSeverity() - o1.getSeverity();
                if (severityDiff == 0) {
                    // if severity of incidents is the same -> then compare by
                    // distance
                    return (int) ((o1.getDistanceKM() - o2.getDistanceKM()) * 1000);
                } else {
                    return severityDiff;
                }
            }
        };
    }// end method

    /**
     * Provides comparator which sorts incidents in such order:<br>
     * 1. All incidents other than construction, including road closures<br>
     * 2. Construction<br>
     * 
     * Incidents within each group are sorted by distance, then by severity
     *
     * @return comparator for a list view of incidents
     */
    public static Comparator<Incident> getDefaultListComparator() {
        return new Comparator<Incident>() {

            @Override
            public int compare(Incident o1, Incident o2) {
                boolean o1isRoadClosure = isRoadClosure(o1.getEventCode());
                boolean o2isRoadClosure = isRoadClosure(o2.getEventCode());
                // A road closure whose type is 1 is not treated as construction here, so it stays
                // in the first group.
                boolean o1isConstruction = !o1isRoadClosure && o1.getType() == IncidentsManager.INCIDENT_TYPE_CONSTRUCTION;
                boolean o2isConstruction = !o2isRoadClosure && o2.getType() == IncidentsManager.INCIDENT_TYPE_CONSTRUCTION;

                if (o1isConstruction && !o2isConstruction) {
                    return 1;
                } else if (o2isConstruction && !o1isConstruction) {
                    return -1;
                }

                // Within a group the nearest incident comes first. Severity only breaks ties under
                // 1 m.
                int distDiff = (int) ((o1.getDistanceKM() - o2.getDistanceKM()) * 1000);

                if (distDiff == 0) {
                    // compare by severity
                    return o2.getSeverity() - o1.getSeverity();
                } else {
                    return distDiff;
                }

            }
        };
    }// end method

    /**
     * Provides default filter for the incidents.<br>
     * Currently it filters out construction incidents
     *
     * @return default incident filter
     */
    public static AlertsManager.IFilter<Incident> getDefaultFilter() {
        return new AlertsManager.IFilter<Incident>() {
            @Override
            public boolean isItemAllowed(Incident item) {
                // Type 1 is construction and is always excluded. IncidentAlert uses this filter
                // when it is given none.
                if (item.getType() == IncidentsManager.INCIDENT_TYPE_CONSTRUCTION) {
                    return false;
                } else {
                    return true;
                }
            }
        };
    }
}
