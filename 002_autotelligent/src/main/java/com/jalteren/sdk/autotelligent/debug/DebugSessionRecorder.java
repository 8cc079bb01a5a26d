/*
 * Writes recordable debug events to a session file, one line per event, while recording is on.
 * start opens a new timestamped file and sets the base time, onDebugEvent appends and flushes
 * "offset|marker|data" lines, and stop flushes and closes the writer. Events that do not implement
 * ISessionRecordableEvent are ignored.
 */
package com.jalteren.sdk.autotelligent.debug;

import android.content.Context;

import com.jalteren.sdk.autotelligent.utils.FileSystem;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugSessionRecorder
        implements DebugEventProvider.IDebugEventListener {

    private static final Logger logger =
            LoggerFactory.getLogger(DebugSessionRecorder.class);

    static final String FILE_NAME_FORMAT = "recorded_session_%s.atds";
    static final String SEPARATOR = "|";
    /**
     * The offset is zero-padded to ten digits, so a 1500 ms gap before an activity event gives
     * "0000001500|act|" followed by its record data; DebugSessionReader splits on the same pipe.
     */
    static final String ENTRY_FORMAT = "%010d" + SEPARATOR + "%s" + SEPARATOR + "%s";

    private final FileSystem fs;
    /**
     * Two-digit year through seconds plus the zone offset, which forms the varying part of the
     * file name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssZ");

    private String fileName;
    private long baseTime;
    private boolean recording;
    private File file;
    private PrintWriter printer;

    public DebugSessionRecorder(Context context) {
        this.fs = new FileSystem(context);
    }

    Date getCurrentDate() {
        return new Date();
    }

    File getFile() {
        return file;
    }

    PrintWriter getPrinter() {
        return printer;
    }

    public boolean isRecording() {
        return recording;
    }

    void start() {
        // Restarting closes the current file first, so each start begins a separate session file.
        if (recording) {
            stop();
        }

        final String timestamp = dateFormat.format(getCurrentDate());
        fileName = String.format(FILE_NAME_FORMAT, timestamp);
        // Seeding baseTime here makes the first entry's offset the time since start.
        baseTime = System.currentTimeMillis();
        file = fs.getFile(fileName, false, false);

        // If no file can be obtained, recording stays false and onDebugEvent writes nothing.
        if (file == null) {
            return;
        }

        try {
            printer = new PrintWriter(file);
            recording = true;
        } catch (IOException e) {
            logger.error("Error initializing debug session recorder.", e);

            if (printer != null) {
                printer.close();
                printer = null;
            }
        }
    }

    void stop() {
        if (printer != null) {
            printer.flush();
            printer.close();
            printer = null;
        }

        file = null;
        recording = false;
    }

    @Override
    public void onDebugEvent(DebugEvent event) {
        if (!recording) {
            return;
        }

        if (event instanceof ISessionRecordableEvent<?>) {

            ISessionRecordableEvent<?> recordable =
                    (ISessionRecordableEvent<?>) event;

            // Each entry stores the time elapsed since the previous entry.
            long currentTime = System.currentTimeMillis();
            long timeOffset = currentTime - baseTime;
            // For example, a start at T followed by events at T+1500 and T+2000 gives offsets 1500
            // and 500.
            baseTime = currentTime;

            String marker = recordable.getDebugRecordMarker();
            String data = recordable.toDebugRecord();
            String record = String.format(ENTRY_FORMAT, timeOffset, marker, data);

            getPrinter().println(record);
            getPrinter().flush();
        }
    }
}
