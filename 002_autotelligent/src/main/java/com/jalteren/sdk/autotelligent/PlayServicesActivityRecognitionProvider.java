/*
 * Turns activity-recognition results delivered by local broadcast into the activity codes sent to
 * the subscribed listener. Subscribing registers a receiver for one broadcast action. Each
 * broadcast carries a DetectedActivity, which is published as a debug event, checked against the
 * last accepted activity, then mapped to a code. Driving is reported at once and cancels any
 * pending still event. A confident still reading is reported only after the configured delay, so a
 * short stop does not end a trip.
 */
package com.jalteren.sdk.autotelligent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.autotelligent.debug.ActivityRecognitionDebugEvent;
import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PlayServicesActivityRecognitionProvider extends ActivityRecognitionProvider {

    private static final Logger logger = LoggerFactory.getLogger(PlayServicesActivityRecognitionProvider.class);

    private final int minConfidence;
    private final int stillEventDelayMs;
    private final IntentFilter filter;
    private final LocalBroadcastManager broadcastManager;
    private Handler handler;

    private DetectedActivity lastKnownActivity;

    PlayServicesActivityRecognitionProvider() {

        // The config and context are read from AutoTelligentClient statics, so initialize must run
        // before this constructor; otherwise getConfig() returns null and this line throws. With
        // the defaults these fields are 60 and 120000.
        this.minConfidence = AutoTelligentClient.getConfig().getActivityRecognitionConfidenceThreshold();
        this.stillEventDelayMs = AutoTelligentClient.getConfig().getActivityRecognitionStillDelayTimeout();
        this.filter = new IntentFilter("activity_recognition_broadcast_action");
        this.broadcastManager = LocalBroadcastManager.getInstance(AutoTelligentClient.getContext());
        // new Handler() binds to the looper of the constructing thread, so the constructor must
        // run on a thread that has one.
        this.handler = new Handler();
    }

    /**
     * Receiver used for processing of recognized activities.
     */
    private final BroadcastReceiver activityDetectionReceiver = new BroadcastReceiver() {

        public final void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            DetectedActivity activity =
                    extras.getParcelable("activity_recognition_broadcast_extra");

            DebugEventProvider.getInstance().publish(new ActivityRecognitionDebugEvent(activity));

            // A broadcast is skipped when its type matches the last accepted one and that earlier
            // one met the threshold. With a threshold of 60: a STILL at 70 followed by a STILL at
            // 40 is skipped, but a STILL at 40 followed by a STILL at 80 is processed and starts
            // the still timer. A repeated confident STILL therefore does not post a second timer.
            if (lastKnownActivity != null
                    && lastKnownActivity.getType() == activity.getType()
                    && lastKnownActivity.getConfidence() >= minConfidence) {

                logger.trace("Detected activity is the same as was received before. No need to notify client. Ignorring.");

                return;
            }

            // The activity is stored even when processDetectedActivity ignores it, so it becomes
            // the baseline for the next comparison.
            lastKnownActivity = activity;
            processDetectedActivity(lastKnownActivity);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    final void initializeProvider() {

        this.broadcastManager.registerReceiver(this.activityDetectionReceiver, this.filter);

        logger.trace("Registered a reciver to receive activity recognition updates. Provider initialized.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final void tearDownProvider() {

        this.broadcastManager.unregisterReceiver(this.activityDetectionReceiver);
        // A pending still event would reach the listener that unsubscribe has cleared.
        this.cancelPendingStillEventTimer();

        // Clearing the last activity makes the first broadcast after a new subscription always get
        // processed.
        this.lastKnownActivity = null;

        logger.trace("Unregistered an activity recognition updates receiver. Provider stopped.");

    }

    private final void processDetectedActivity(DetectedActivity currentActivity) {

        logger.trace("New activity detected: {}. Processing...", currentActivity);

        // IN_VEHICLE is accepted at any confidence, whereas STILL and ON_FOOT must meet the
        // threshold.
        if (currentActivity.getType() == DetectedActivity.IN_VEHICLE) {

            logger.trace("Detected driving.");
            this.cancelPendingStillEventTimer();

            this.activityChangeListener.onActivityChanges(ActivityRecognitionProvider.ACTIVITY_DRIVING);

        } else if (currentActivity.getType() == DetectedActivity.STILL && currentActivity.getConfidence() >= minConfidence) {

            logger.trace("Detected that client is not moving.");
            // A pending still event is cancelled only by a driving detection or by teardown; an
            // on-foot detection leaves it running.
            this.startPendingStillEventTimer();

        } else if (currentActivity.getType() == DetectedActivity.ON_FOOT && currentActivity.getConfidence() >= minConfidence) {

            logger.trace("Detected that client is on foot.");
            this.activityChangeListener.onActivityChanges(ActivityRecognitionProvider.ACTIVITY_ON_FOOT);

        } else if (currentActivity.getType() == DetectedActivity.STILL && currentActivity.getConfidence() < minConfidence) {

            // A low-confidence STILL is only logged and sends no event.
            logger.trace("Seems like we've stopped. But need to wait for more accurate event to be sure.");
        }
    }

    private void startPendingStillEventTimer() {

        // A delay of zero or less sends not-moving at once; the default of 120000 ms waits two
        // minutes.
        if (this.stillEventDelayMs <= 0) {

            logger.trace("Sending still event.");
            this.activityChangeListener.onActivityChanges(ActivityRecognitionProvider.ACTIVITY_NOT_MOVING);

        } else {

            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    logger.trace("Sending delayed still event.");
                    // The listener field is read when the runnable runs, not when it is posted.
                    activityChangeListener.onActivityChanges(ActivityRecognitionProvider.ACTIVITY_NOT_MOVING);
                }
            }, this.stillEventDelayMs);
        }
    }

    /**
     * Called on a driving detection and on teardown.
     */
    private void cancelPendingStillEventTimer() {

        // A null token removes all pending callbacks, including the delayed still event.
        this.handler.removeCallbacksAndMessages(null);
    }
}
