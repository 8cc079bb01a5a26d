package com.jalteren.sdk.phs;

/**
 * Interface for PHS timer.
 * <code>JalterenCore.getSdkConfigManager</code> is used to access <code>SdkConfig</code> instance and retrieve
 * effective config settings.
 */
public interface IPhsTimer {
        /**
         * Starts Phs timer with given interval.
         * @param interval Interval between ticks.
         */
        void start(long interval);
        /**
         * Starts Phs timer with given interval and duration.
         * @param interval Interval between ticks.
         * @param duration Duration.
         */
        void start(long interval, long duration);

        /**
         * Starts Phs timer with interval and duration values that comes from configuration.
         * If you run this method timer will use default (normal) PHS settings.
         */
        void startNormal();

        /**
         * Starts Phs timer with interval and duration values that comes from configuration.
         * If you run this method timer will use turbo PHS settings.
         */
        void startTurbo();

        /**
         * Stops timer.
         */
        void stop();

        /**
         * Sets timer parameters.
         * @param normalInterval Normal interval. Used in normal mode.
         * @param turboInterval Interval used for turbo mode.
         * @param turboDuration Duration of turbo mode, ms.
         */
        void setTimerParameters(final long normalInterval,
                                         final long turboInterval,
                                         final long turboDuration);

        /**
         * Interface for tick event handlers communication interface.
         */
        interface IPhsTimerEvents {
                /**
                 * Timer event handler. This event is fired on periodical interval.
                 * On each interval tick handler should run logic to send tracked
                 * points or checks if there are tracked points exist.
                 */
                void onTimerTick();

                /**
                 * Timer event. This event is fired when timer is running in turbo mode and
                 * the turbo mode duration is up.
                 */
                void onTimerDurationEnded();
        }

    /**
     * Phs timer mode enum type.
     */
    enum PhsTimerMode {
        /**
         * UNKNOWN is neither of the two configured modes; no start method of this interface is
         * tied to it.
         */
        UNKNOWN,
        /**
         * NORMAL matches startNormal: ticks at the normal interval with no end, so
         * onTimerDurationEnded is not expected in this mode.
         */
        NORMAL,
        /**
         * TURBO matches startTurbo: ticks at the turbo interval until the turbo duration runs out,
         * which fires onTimerDurationEnded; PhsController then switches back to normal.
         */
        TURBO;
    }
}
