/*
 * Runs the example to its end inside one test. It starts the example with the application context
 * and the sample data folder, resolved against the working directory. The main looper is then
 * idled every 20 ms until isDone() or a 60-second deadline. The captured output is echoed, and the
 * test fails if the example never finished or ended on the error path.
 */
package com.jalteren.sdk.example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric, the app's host here: it runs the main looper, where the
 * SDK delivers its callbacks, until the example is done.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        IncidentsExample example = new IncidentsExample(new PrintStream(printed, true));
        example.start(RuntimeEnvironment.getApplication(), new File("../stubs/data"));

        long end = System.currentTimeMillis() + 60000;

        while (!example.isDone() && System.currentTimeMillis() < end) {
            // Idling runs the callbacks queued on the main looper; the sleep leaves time for work
            // on other threads to post new ones.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.print(printed);
        assertTrue("the example did not finish", example.isDone());
        // It ends in the error callback when the request failed.
        assertFalse(printed.toString().contains("The request failed"));
    }
}
