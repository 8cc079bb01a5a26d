/*
 * Builds a Profile from two-point routes added at times set through a TimeVariant delegate that
 * reads the now field, so at must run before each addRoute. The first test checks how route ends
 * merge into terminals and how each terminal's metrics count visits and average times per time
 * bucket and weekday. The second gives the profile to PredictionsClient and checks which terminals
 * and routes it returns at a given moment.
 */
package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.Metric;
import com.jalteren.sdk.autotelligent.profile.Profile;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;
import com.jalteren.sdk.autotelligent.profile.Terminal;
import com.jalteren.sdk.autotelligent.utils.ITimeVariant;
import com.jalteren.sdk.autotelligent.utils.TimeVariant;
import com.jalteren.sdk.model.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The profile's terminals and their metrics as recorded routes add them, and the predictions drawn
 * from them for the current time bucket and day of week.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePredictionsTest {
    /**
     * The delegate reads this on every call, so changing it moves the profile's clock without
     * replacing the delegate.
     */
    private Date now;

    @Before
    public void setUp() {
        TimeVariant.setDelegate(new ITimeVariant() {
            @Override
            public long getCurrentTimeMillis() {
                return now.getTime();
            }

            @Override
            public Date getCurrentDate() {
                return now;
            }
        });
    }

    @After
    public void tearDown() {
        TimeVariant.setDelegate(null);
    }

    @Test
    public void routesEndAtTerminalsThatCountTheirVisits() {
        Profile profile = new Profile();
        // 5 January 2026 is a Monday.
        assertTrue(drive(profile, 5, 8, 0, 1000));
        // Within 300 m of the first end: the same terminal, which moves to the newer end.
        assertTrue(drive(profile, 5, 8, 30, 1200));
        assertTrue(drive(profile, 5, 18, 0, 1100));
        assertTrue(drive(profile, 6, 8, 0, 5000));
        // A one-point route is refused and adds nothing to the counts below.
        assertFalse(profile.addRoute(profile.newRoute().addPoint(north(0))));

        assertEquals(4, profile.getRoutes().size());
        // The ends at 1000, 1200 and 1100 m each fall within 300 m of the terminal as it stands,
        // so they merge into one; the 5000 m end is a second terminal.
        assertEquals(2, profile.getTerminals().size());
        Terminal terminal = profile.getTerminals().get(0);
        assertEquals(north(1100).getLatitude(), terminal.getLocation().getLatitude(), 1e-9);
        assertEquals(profile.getRoutes().subList(0, 3), terminal.getRoutes());
        assertEquals(2, terminal.getMetrics().size());
        Metric morning = terminal.getMetrics().find(Metric.TimeBucket.MORNING, Calendar.MONDAY);
        assertEquals(2, morning.getVisits());
        // Times are kept as hour times 100 plus minute: 8:00 and 8:30 average to 8:15, stored as
        // 815.
        assertEquals(815, morning.getAvgTime());
        assertEquals(1, terminal.getMetrics().find(Metric.TimeBucket.EVENING, Calendar.MONDAY).getVisits());
        assertNotNull(profile.getTerminals().get(1).getMetrics().find(Metric.TimeBucket.MORNING, Calendar.TUESDAY));

        // 9:50 and 10:10 average to 10:00.
        drive(profile, 5, 9, 50, 1000);
        drive(profile, 5, 10, 10, 1000);
        // In minutes 9:50 is 590 and 10:10 is 610, and their mean of 600 is 10:00, stored as 1000.
        // Both drives land in NOON, or the value would differ, and their 1000 m ends merge into
        // the same terminal.
        assertEquals(1000, terminal.getMetrics().find(Metric.TimeBucket.NOON, Calendar.MONDAY).getAvgTime());
    }

    @Test
    public void predictsTheTerminalsOfTheCurrentPeriodMostVisitedFirst() {
        final Profile profile = new Profile();
        drive(profile, 5, 8, 0, 5000);
        drive(profile, 5, 8, 10, 1000);
        drive(profile, 5, 8, 20, 1000);
        drive(profile, 5, 18, 0, 9000);
        // The provider answers synchronously with a null error, so the predictions read this
        // profile at once.
        PredictionsClient predictions = new PredictionsClient(listener -> listener.onProfileLoaded(null, profile));
        List<Terminal> terminals = profile.getTerminals();
        List<RecordedRoute> routes = profile.getRoutes();

        at(5, 8, 45);
        // At Monday 8:45 the 1000 m terminal has two morning visits and the 5000 m one has one.
        // The 9000 m terminal has only an evening visit, so it is left out.
        assertEquals(List.of(terminals.get(1), terminals.get(0)), predictions.getPredictedTerminals());
        // Routes follow the order of their terminals, and each terminal's routes keep the order
        // they were added.
        assertEquals(List.of(routes.get(1), routes.get(2), routes.get(0)), predictions.getPredictedRoutes());

        at(6, 8, 45);
        // No terminal has a Tuesday morning metric, so nothing is predicted.
        assertTrue(predictions.getPredictedTerminals().isEmpty());
        assertTrue(predictions.getPredictedRoutes().isEmpty());
    }

    /**
     * A route driven at the given time from the origin to the given meters north of it.
     */
    private boolean drive(Profile profile, int dayOfJanuary, int hour, int minute, double meters) {
        at(dayOfJanuary, hour, minute);
        return profile.addRoute(profile.newRoute().addPoint(north(0)).addPoint(north(meters)));
    }

    private void at(int dayOfJanuary, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so every time is a whole minute in the default
        // time zone.
        calendar.clear();
        calendar.set(2026, Calendar.JANUARY, dayOfJanuary, hour, minute);
        this.now = calendar.getTime();
    }

    private static GeoPoint north(double meters) {
        // Longitude 8 keeps every point on one meridian, so meters north convert straight to
        // latitude.
        return new GeoPoint(47 + meters / 111195.08, 8);
    }
}
