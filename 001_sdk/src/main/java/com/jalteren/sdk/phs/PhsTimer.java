package com.jalteren.sdk.phs;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class use Handler to periodically call {@link IPhsTimerEvents}.
 *
 */
final class PhsTimer implements IPhsTimer {
    private static final Logger logger = LoggerFactory.getLogger(PhsTimer.class);

    // NORMAL_INTERVAL_MS defines 60 seconds
    static final int NORMAL_INTERVAL_MS = 60 * 1000;
    // Turbo interval duration defines 15 seconds
    static final int TURBO_INTERVAL_MS = 15 * 1000;
    // Turbo timer duration defines 2 minutes
    static final int TURBO_DURATION_MS = 2 * 60 * 1000;

    private long normalInterval = NORMAL_INTERVAL_MS;
    private long turboInterval = TURBO_INTERVAL_MS;
    private long turboDuration = TURBO_DURATION_MS;

    private final Handler timerHandler;
    private final IPhsTimerEvents listener;
    private long currentIntervalMs;
    private long currentDurationMs;
    private PhsTimerMode currentMode;

    private final Runnable timerRunner = new Runnable() {
        @Override
        public void run() {

            if (PhsTimer.this.listener != null) {
                PhsTimer.this.listener.onTimerTick();
            }

            // Integer.MIN_VALUE marks a timer with no duration limit, which repeats until stop is
            // called.
            if (PhsTimer.this.currentDurationMs != Integer.MIN_VALUE) {
                //calculate duration left for timer and check if it is time to stop the timer.
                PhsTimer.this.currentDurationMs -= PhsTimer.this.currentIntervalMs;

                // Each tick uses up one interval. With the turbo defaults, 120000 / 15000 means
                // the eighth tick reaches 0 and ends the timer.
                if (PhsTimer.this.currentDurationMs <= 0) {
                    // stop runs before onTimerDurationEnded, so the listener can start a new mode
                    // without this stop cancelling it.
                    PhsTimer.this.stop();
                    
                    if (PhsTimer.this.listener != null) {
                        PhsTimer.this.listener.onTimerDurationEnded();
                    }
                }
                else {
                    PhsTimer.this.restart();
                }
            }
            else {
                PhsTimer.this.restart();
            }
        }
    };

    /**
     * Returns current timer interval time in milliseconds.
     *
     * @return timer interval in milliseconds
     */
    public final long getIntervalMs() {
        return this.currentIntervalMs;
    }

    /**
     * Returns current timer duration in milliseconds.
     *
     * @return timer duration in milliseconds
     */
    public final long getDurationMs() {
        return this.currentDurationMs;
    }

    /**
     * Return current timer mode.
     *
     * @return {@link PhsTimerMode}
     */
    public final PhsTimerMode getCurrentMode() {
        return this.currentMode;
    }

    /**
     * PhsTimer Constructor
     *
     * @param eventListener interface that implements {@link IPhsTimerEvents}, similar to event handlers syntax.
     */
    public PhsTimer(IPhsTimerEvents eventListener) {
        this.listener = eventListener;

        // Ticks always run on the main thread, whichever thread starts the timer.
        this.timerHandler = new Handler(Looper.getMainLooper());
        this.currentMode = PhsTimerMode.UNKNOWN;
    }

    @Override
    public void start(long interval) {
        // A duration of Integer.MIN_VALUE means the timer runs without a limit.
        this.start(interval, Integer.MIN_VALUE);
    }

    @Override
    public void start(long interval, long duration) {
        // Any pending tick is cancelled before scheduling, so restarting does not leave the
        // previous schedule running.
        this.stop();
        this.currentIntervalMs = interval;
        this.currentDurationMs = duration;
        // The first tick fires one interval after start, not immediately.
        this.timerHandler.postDelayed(this.timerRunner, this.currentIntervalMs);
    }

    /**
     * Reposts the same runnable for the next tick while the timer is running.
     */
    private final void restart() {
        // stop sets the interval to Integer.MIN_VALUE, so calling stop from inside onTimerTick
        // prevents the next post.
        if (this.currentIntervalMs != Integer.MIN_VALUE) {
            this.timerHandler.postDelayed(this.timerRunner, this.currentIntervalMs);
        }
    }

    @Override
    public void stop() {
        logger.debug("Timer stopped.");

        this.currentDurationMs = Integer.MIN_VALUE;
        this.currentIntervalMs = Integer.MIN_VALUE;
        this.currentMode = PhsTimerMode.UNKNOWN;

        this.timerHandler.removeCallbacks(this.timerRunner);
    }

    @Override
    public void startNormal() {
        this.start(this.normalInterval);
        this.currentMode = PhsTimerMode.NORMAL;
        logger.debug("Timer has started in normal mode.");
    }

    @Override
    public void startTurbo() {
        this.start(this.turboInterval, this.turboDuration);
        this.currentMode = PhsTimerMode.TURBO;
        logger.debug("Timer has started in TURBO mode.");
    }

    @Override
    public void setTimerParameters(long normalIntervalMs, long turboIntervalMs,
            long turboDurationMs) {

        // New values take effect at the next startNormal or startTurbo. A running timer keeps its
        // current interval and duration.
        this.normalInterval = normalIntervalMs;
        this.turboInterval = turboIntervalMs;
        this.turboDuration = turboDurationMs;
    }
}
