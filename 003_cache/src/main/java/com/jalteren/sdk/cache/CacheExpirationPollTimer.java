package com.jalteren.sdk.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * Timer that notifies its listener periodically so that expired Cache items can be cleaned up.
 */
final class CacheExpirationPollTimer {
    private final long interval;
    private final ICacheExpirationPollTimerListener listener;

    private boolean running;
    private HandlerThread thread;
    private Handler handler;
    private CallbackRunner runner;

    /**
     * Internal pattern for handling the polling interval.
     */
    final class CallbackRunner implements Runnable {
        /**
         * The {@link Runnable} logic to handle the polling interval.
         */
        @Override
        public void run() {
            if (CacheExpirationPollTimer.this.listener != null) {
                CacheExpirationPollTimer.this.listener.onCacheExpirationPollTimerTick();
            }

            // The next tick is posted only after the listener returns, so ticks are spaced by the
            // interval plus the listener's run time. The first tick comes one interval after
            // start. A stop during the tick has cleared the handler, and nothing is posted.
            Handler handler = CacheExpirationPollTimer.this.handler;
            if (handler != null) {
                handler.postDelayed(this, CacheExpirationPollTimer.this.interval);
            }
        }
    }

    /**
     * Listener of the expiration timer.
     */
    public interface ICacheExpirationPollTimerListener {
        /**
         * Tick event associated with the expiration timer.
         */
        public void onCacheExpirationPollTimerTick();
    }

    /**
     * Constructor for this class.
     * @param interval Polling interval.
     * @param listener {@link ICacheExpirationPollTimerListener} to handle event ticks.
     */
    CacheExpirationPollTimer(long interval, ICacheExpirationPollTimerListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    /**
     * Gets the interval of the timer.
     * @return The interval of the timer.
     */
    final long getInterval() {
        return this.interval;
    }

    /**
     * Gets the listener for the timer.
     * @return The listener for the timer.
     */
    final ICacheExpirationPollTimerListener getListener() {
        return this.listener;
    }

    /**
     * Gets a flag indicating whether the timer is running.
     * @return A flag indicating whether the timer is running.
     */
    final boolean isRunning() {
        return this.running;
    }

    /**
     * Starts the expiration timer.
     */
    public final void start() {
        // Repeated start calls do nothing, so at most one handler thread exists at a time.
        if (this.running == true) {
            return;
        }

        this.running = true;
        // Ticks run on their own low-priority thread, never on the caller's thread.
        this.thread = new HandlerThread("CacheExpirationThread", Process.THREAD_PRIORITY_LESS_FAVORABLE);
        this.thread.start();

        this.handler = new Handler(this.thread.getLooper());
        this.runner = new CallbackRunner();
        this.handler.postDelayed(this.runner, this.interval);
    }

    /**
     * Stops the expiration timer.
     */
    public final void stop() {
        if (this.running == false) {
            return;
        }

        this.running = false;
        // The pending callback is removed before the looper quits, and quitting the looper ends
        // the handler thread.
        this.handler.removeCallbacks(this.runner);
        this.handler = null;
        this.runner = null;

        this.thread.getLooper().quit();

        this.thread = null;
    }
}
