/*
 * Rebuilds a recorded session's debug events from a file, a raw resource or a string. All three
 * read overloads pass each line to parseLine and keep only the non-null results, in order, so
 * blank, malformed or unknown lines are dropped. parseLine expects "offset|marker|data", picks the
 * event class by marker and stores the offset in the event's params under PARAM_TIME_OFFSET.
 */
package com.jalteren.sdk.autotelligent.debug;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.sdk.autotelligent.utils.FileSystem;
import com.jalteren.sdk.utils.ValueConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class DebugSessionReader {

    private final Context context;

    public DebugSessionReader(Context context) {
        this.context = context;
    }

    public List<DebugEvent> read(File file) throws IOException {
        List<DebugEvent> result = new LinkedList<>();

        FileReader fileReader = null;
        BufferedReader bufferReader = null;

        try {
            fileReader = new FileReader(file);
            bufferReader = new BufferedReader(fileReader);

            String line;

            while ((line = bufferReader.readLine()) != null) {
                DebugEvent event = parseLine(line);
                if (event == null) {
                    continue;
                }
                result.add(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileSystem.closeQuietly(bufferReader);
            FileSystem.closeQuietly(fileReader);
        }

        return result;
    }

    public List<DebugEvent> read(int rawResourceId) throws IOException {
        List<DebugEvent> result = new LinkedList<>();

        InputStream stream = context.getResources().openRawResource(rawResourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        // Unlike the file overload, read errors reach the caller; the finally block still closes
        // both the reader and the stream.
        try {
            String line;

            while ((line = reader.readLine()) != null) {
                DebugEvent event = parseLine(line);

                if (event == null) {
                    continue;
                }

                result.add(event);
            }
        } finally {
            FileSystem.closeQuietly(reader);
            FileSystem.closeQuietly(stream);
        }

        return result;
    }

    public List<DebugEvent> read(String content) {
        List<DebugEvent> result = new LinkedList<>();

        Scanner textScanner = new Scanner(content);

        while (textScanner.hasNextLine()) {
            DebugEvent event = parseLine(textScanner.nextLine());

            if (event == null) {
                continue;
            }

            result.add(event);
        }

        textScanner.close();

        return result;
    }

    private final DebugEvent parseLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }

        try {
            // The pipe is escaped because split takes a regex, and a bare "|" would match the
            // empty string and split between every character.
            String[] parts = line.split("\\|");

            int timeOffset = ValueConverter.tryParseInt(parts[0]);
            String marker = parts[1];
            String data = parts[2];

            DebugEvent event = null;

            if (marker.equalsIgnoreCase(ActivityRecognitionDebugEvent.MARKER)) {
                // fromDebugRecord never reads the receiver's own field, so a throwaway instance
                // built with null serves as a factory. Markers compare case-insensitively, so
                // "ACT" and "act" both select activity events.
                event = new ActivityRecognitionDebugEvent(null).fromDebugRecord(data);
            } else if (marker.equalsIgnoreCase(LocationChangeDebugEvent.MARKER)) {
                event = new LocationChangeDebugEvent(null).fromDebugRecord(data);
            }

            if (event != null) {
                event.getParams().putInt(DebugEvent.PARAM_TIME_OFFSET, timeOffset);
            }

            return event;

        } catch (Exception ex) {
            return null;
        }
    }
}
