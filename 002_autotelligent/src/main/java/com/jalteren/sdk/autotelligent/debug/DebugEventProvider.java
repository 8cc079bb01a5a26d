/*
 * Process-wide hub that passes debug events to registered listeners and owns the session recorder.
 * publish hands each event to every listener in turn. beginRecording and endRecording start or
 * stop the recorder and attach or detach it as a listener, so a recording holds only the events
 * published in between.
 */
package com.jalteren.sdk.autotelligent.debug;

import android.content.Context;

import com.jalteren.sdk.autotelligent.AutoTelligentClient;

import java.util.concurrent.CopyOnWriteArrayList;

public class DebugEventProvider {

    private static final Object syncRoot = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built provider; the
     * recorder is created from the client context on the first call.
     */
    private static volatile DebugEventProvider instance;

    private final DebugSessionRecorder recorder;

    /**
     * Copy-on-write lets listeners be added or removed, even from inside onDebugEvent, while
     * publish iterates over a stable snapshot.
     */
    private final CopyOnWriteArrayList<IDebugEventListener> listeners =
            new CopyOnWriteArrayList<>();

    DebugEventProvider(DebugSessionRecorder recorder) {
        this.recorder = recorder;
    }

    public final static DebugEventProvider getInstance() {
        if (instance == null) {
            synchronized (syncRoot) {
                if (instance == null) {
                    Context context = AutoTelligentClient.getContext();
                    instance = new DebugEventProvider(new DebugSessionRecorder(context));
                }
            }
        }

        return instance;
    }

    public void addListener(IDebugEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IDebugEventListener listener) {
        listeners.remove(listener);
    }

    public void publish(DebugEvent event) {
        for (IDebugEventListener listener : listeners) {
            listener.onDebugEvent(event);
        }
    }

    public DebugSessionRecorder getRecorder() {
        return recorder;
    }

    public void beginRecording() {
        if (recorder.isRecording()) {
            return;
        }

        recorder.start();
        addListener(recorder);
    }

    public void endRecording() {
        if (!recorder.isRecording()) {
            return;
        }

        // Detaching before stop means no later publish reaches the recorder once its printer is
        // closed.
        removeListener(recorder);
        recorder.stop();
    }

    public interface IDebugEventListener {
        void onDebugEvent(DebugEvent event);
    }
}
