/*
 * getTerminals waits for the profile and keeps each terminal whose metrics have an entry for the
 * current time bucket and day of week. It then sorts them by that entry's visit count. A null
 * profile yields an empty list.
 */
package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.Metric;
import com.jalteren.sdk.autotelligent.profile.Profile;
import com.jalteren.sdk.autotelligent.profile.Terminal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The terminal algorithm PredictionsClient builds from a profile provider by default.
 * Predicts the terminals visited in the current time bucket and day of week, most visited first.
 */
public class TerminalMinmaxPredictionAlgorithm extends TerminalPredictionAlgorithm {
    public TerminalMinmaxPredictionAlgorithm(IProfileProvider profile)
    {
        super(profile);
    }

    @Override
    public List<Terminal> getTerminals()
    {
        // Taken once so the filter and the sort use the same buckets even if the clock crosses a
        // bucket boundary meanwhile.
        final Metric now = Metric.newMetricFromCurrentTime();
        final List<Terminal> result = new ArrayList<>();
        final Profile profile = loadProfile();

        if (profile != null) {
            for (Terminal terminal : profile.getTerminals()) {
                if (terminal.getMetrics().contains(now.getTimeBucket(), now.getDayOfWeekBucket())) {
                    result.add(terminal);
                }
            }
        }

        Collections.sort(result, new Comparator<Terminal>() {
            @Override
            public int compare(Terminal left, Terminal right) {
                // Descending: terminals with 7 and 3 visits compare as 3 - 7 = -4, so the 7-visit
                // one comes first. find is non-null here because every terminal in result passed
                // contains with the same buckets.
                return visitsNow(right) - visitsNow(left);
            }

            private int visitsNow(Terminal terminal) {
                return terminal.getMetrics().find(now.getTimeBucket(), now.getDayOfWeekBucket()).getVisits();
            }
        });

        return result;
    }

    /**
     * The provider answers on its own thread when the profile is not loaded yet: waits for it.
     */
    private Profile loadProfile()
    {
        // One-slot array so the anonymous listener can hand the profile back.
        final Profile[] loaded = new Profile[1];
        final CountDownLatch done = new CountDownLatch(1);

        profileProvider.getProfile(new IProfileProvider.ProfileLoadedListener() {
            @Override
            public void onProfileLoaded(Throwable error, Profile profile) {
                loaded[0] = profile;
                done.countDown();
            }
        });

        try {
            // Returns at once if the provider answered synchronously.
            done.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; loaded[0] may still be null, which gives an empty
            // result.
            Thread.currentThread().interrupt();
        }

        return loaded[0];
    }
}
