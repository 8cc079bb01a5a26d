/*
 * Contract for events that serialize to a marker plus a one-line text record and can be rebuilt
 * from it.
 */
package com.jalteren.sdk.autotelligent.debug;

public interface ISessionRecordableEvent<T extends DebugEvent> {

    String getDebugRecordMarker();

    String toDebugRecord();

    T fromDebugRecord(String value);
}
