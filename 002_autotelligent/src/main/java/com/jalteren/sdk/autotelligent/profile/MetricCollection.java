/*
 * List of Metric with bucket lookups. find returns the first match, so one metric per pair of time
 * bucket and day is assumed; getForCurrentPeriod keeps that by adding only when find returns null.
 */
package com.jalteren.sdk.autotelligent.profile;

import java.util.ArrayList;

public class MetricCollection extends ArrayList<Metric> {
    MetricCollection() {
    }

    public boolean contains(int dayOfWeek) {
        for (Metric metric : this) {
            if (metric.getDayOfWeekBucket() == dayOfWeek)
                return true;
        }
        return false;
    }

    public boolean contains(Metric.TimeBucket timeBucket) {
        for (Metric metric : this) {
            if (metric.getTimeBucket() == timeBucket)
                return true;
        }
        return false;
    }

    public boolean contains(Metric.TimeBucket timeBucket, int dayOfWeek) {
        return find(timeBucket, dayOfWeek) != null;
    }

    public Metric find(Metric.TimeBucket timeBucket, int dayOfWeek) {
        for (Metric metric : this) {
            if (metric.getTimeBucket() == timeBucket && metric.getDayOfWeekBucket() == dayOfWeek)
                return metric;
        }
        return null;
    }

    /**
     * Mutates the list: when the current period is missing it appends a fresh metric with visits 0
     * and avgTime already set to now. It returns that same object, so later updates land in the
     * list.
     */
    public Metric getForCurrentPeriod()
    {
        Metric currentMetric = Metric.newMetricFromCurrentTime();
        Metric metric = this.find(currentMetric.getTimeBucket(), currentMetric.getDayOfWeekBucket());
        if (metric == null) {
            metric = currentMetric;
            this.add(currentMetric);
        }

        return metric;
    }
}
