/*
 * Holds one visit counter per pair of time bucket and day of week. It also keeps an average
 * arrival time as an HHmm integer and the last update time as a date string. Gson reads and writes
 * the fields directly under their @SerializedName keys, so changing a key or a stored form breaks
 * profiles already saved.
 */
package com.jalteren.sdk.autotelligent.profile;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.autotelligent.utils.TimeVariant;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents historical data collected related to the particular bucket.
 * Data is represented like number of times, the driver was visiting a spot (i.e. for the periods of time 5am-9am on Wednesday's).
 */
public class Metric {
    public static enum TimeBucket
    {
        /**
         * Stored by ordinal, so reordering or inserting constants changes what saved profiles
         * mean.
         */
        NIGHT, MORNING, NOON, AFTERNOON, EVENING;

        public static TimeBucket fromTime(int hour){
               // Boundaries: 4 is NIGHT, 5 MORNING, 9 NOON, 12 AFTERNOON, and 18 or anything
               // unmatched above, negatives included, is EVENING.
               if (hour >= 0 && hour < 5) return NIGHT;
               if (hour >= 5 && hour < 9) return MORNING;
               if (hour >= 9 && hour < 12) return NOON;
               if (hour >= 12 && hour < 18) return AFTERNOON;
               return EVENING;
        }
    }

    @SerializedName("timeBucket")
    private int timeBucket;

    @SerializedName("dowBucket")
    private int dowBucket;

    @SerializedName("visits")
    private int visits;

    @SerializedName("avgTime")
    private int avgTime;

    @SerializedName("lastUpdateTime")
    private String lastUpdateTimeString;

    public TimeBucket getTimeBucket() {
        // A stored number outside 0..4 throws ArrayIndexOutOfBoundsException.
        return TimeBucket.values()[timeBucket];
    }

    void setTimeBucket(TimeBucket timeBucket) {
        this.timeBucket = timeBucket.ordinal();
    }

    /**
     * Filled from Calendar.DAY_OF_WEEK in newMetricFromCurrentTime, where 1 is Sunday and 7
     * Saturday.
     */
    public int getDayOfWeekBucket() {
        return dowBucket;
    }

    void setDayOfWeekBucket(int dowBucket) {
        this.dowBucket = dowBucket;
    }

    public int getVisits() {
        return visits;
    }

    void setVisits(int visits) {
        this.visits = visits;
    }

    public int getAvgTime() {
        return avgTime;
    }

    /**
     * Takes HHmm values such as 1730 and ignores anything outside 0..2359. A stored 0 counts as
     * "no average yet" and is replaced. Otherwise the mean is taken in minutes of the day, with
     * integer division: 800 and 1000 give 900, 950 and 1010 give 1000.
     */
    void updateAvgTime(int value) {
        if (value < 0 || value > 2359)
            return;
        if(avgTime == 0)
            avgTime = value;
        else {
            // Averaged within one day, so 2330 and 0030 give (1410 + 30) / 2 = 720 minutes, which
            // is 1200.
            int minutes = (avgTime / 100 * 60 + avgTime % 100 + value / 100 * 60 + value % 100) / 2;
            avgTime = extractTime(minutes / 60, minutes % 60);
        }
    }

    public Date getLastUpdateTime() {
        try {
            return JalterenDateUtils.getDateFromString(lastUpdateTimeString);
        } catch (ParseException e) {
            // If the stored string does not parse, the current time is returned, so the metric
            // looks just updated.
            return TimeVariant.get().getCurrentDate();
        }
    }

    void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTimeString = JalterenDateUtils.getStringFromDate(lastUpdateTime);
    }

    void incrementVisits() {
        this.visits++;
        setLastUpdateTime(TimeVariant.get().getCurrentDate());
    }

   /**
    * At Wednesday 07:45 this gives visits 0, avgTime 745, day 4 (Calendar.WEDNESDAY) and MORNING.
    * At 00:00 avgTime stays 0, the unset value. It uses the default time zone of
    * Calendar.getInstance().
    */
   public static final Metric newMetricFromCurrentTime() {
        Date time = TimeVariant.get().getCurrentDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        Metric metric = new Metric();
        metric.setVisits(0);
        metric.setLastUpdateTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        metric.updateAvgTime(extractTime(hour, minute));
        metric.setDayOfWeekBucket(dow);
        metric.setTimeBucket(TimeBucket.fromTime(hour));
        return metric;
    }

    public static Integer extractTime(Date time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return extractTime(hour, minute);
    }

    public static Integer extractTime(int hour, int minute) {
        // Zero-pads and concatenates, so (7, 5) becomes "0705" and parses to 705. This equals hour
        // * 100 + minute for hours 0..23 and minutes 0..59.
        String hourStr = hour < 10 ? "0" + hour: String.valueOf(hour);
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        return Integer.parseInt(hourStr + minuteStr);
    }
}
