/*
 * Relays Play services activity recognition results within the app. Each incoming intent that
 * carries a result is reduced to its most probable activity, which goes out as a local broadcast
 * that only receivers registered in this process get. IntentService runs onHandleIntent on its
 * worker thread, one intent at a time.
 */
package com.jalteren.sdk.activityrecognition;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the activity recognition updates of Google Play services and broadcasts the most
 * probable activity locally, with the action "activity_recognition_broadcast_action" and the
 * {@link DetectedActivity} under the extra "activity_recognition_broadcast_extra". It must be
 * declared in the manifest.
 */
@SuppressWarnings("deprecation")
public class ActivityRecognitionIntentService extends IntentService {

	private static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionIntentService.class);

	public ActivityRecognitionIntentService() {
		// IntentService uses this name for its worker thread.
		super("ActivityRecognitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without a recognition result are ignored.
		if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
			return;
		}

		// Only the single most probable activity is passed on; the other candidates in the result
		// are dropped.
		DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
		logger.trace("Activity recognized: {}.", activity);

		Intent broadcast = new Intent("activity_recognition_broadcast_action");
		broadcast.putExtra("activity_recognition_broadcast_extra", activity);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
