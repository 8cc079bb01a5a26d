package com.jalteren.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the congestion level info for a route
 */
public class RouteCongestionIndicatorInfo {

    private float totalScale = 0.0f;
    private List<Route.Bucket> buckets;


    public RouteCongestionIndicatorInfo()
    {
        buckets = new ArrayList<Route.Bucket>();
    }
    /**
     * Get the total scale
     * @return
     */
    public float getTotalScale() {
        return totalScale;
    }

    /**
     * Get the list of route buckets
     * @return
     */
    public List<Route.Bucket> getBuckets() {
        return buckets;
    }

    public void setBuckets(List<Route.Bucket> buckets) {
        this.buckets = buckets;
    }

    public void addBucket(Route.Bucket bucket) {
        if(null == buckets) {
            buckets = new ArrayList<Route.Bucket>();
        }

        buckets.add(bucket);
    }

    /**
     * Generates a RouteCongestionIndicatorInfo from a list of buckets. Buckets are expected to already
     * be sorted and must have valid startoffset and endoffset values
     * @param speedBuckets
     * @return
     */
    public static RouteCongestionIndicatorInfo fromSpeedBucketList(List<Route.Bucket> speedBuckets) {

        // Returns null, not an empty info, when there are no buckets.
        if(null == speedBuckets || speedBuckets.isEmpty()) {
            return null;
        }

        RouteCongestionIndicatorInfo rciInfo = new RouteCongestionIndicatorInfo();
        // Bucket starts are normalized to fractions of the route, so the whole scale is 1.
        rciInfo.totalScale = 1;

        final int totalSpeedBuckets = speedBuckets.size();
        final Route.Bucket lastBucket = speedBuckets.get(totalSpeedBuckets - 1);
        // The last bucket's end offset is taken as the route length; if it is 0 the fractions
        // become NaN or infinity.
        final double totalRouteDistance = lastBucket.getEndOffset();


        float previousBucketEnd = 0.0f;

        // Each start is the previous bucket's end divided by the total. Example: ends 200, 500,
        // 1000 give starts 0, 0.2, 0.5.
        for(Route.Bucket bkt : speedBuckets) {
            bkt.setBucketStart(previousBucketEnd);
            previousBucketEnd = (float)(bkt.getEndOffset() / totalRouteDistance);

        }

        // The caller's list and its Bucket objects are changed in place and kept, not copied.
        rciInfo.setBuckets(speedBuckets);

        return rciInfo;
    }
}
