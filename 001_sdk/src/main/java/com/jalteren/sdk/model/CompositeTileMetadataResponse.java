package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * The class represents a response holding composite tile metadata.
 *
 */
public class CompositeTileMetadataResponse extends JsonEntityBase {

    /**
     * Gson matches keys case-sensitively, so this lowercase "result" must match the response
     * exactly. The field stays null when the key is absent.
     */
    @SerializedName("result")
    private CompositeTileMetadata result;

    public CompositeTileMetadataResponse() {
    }

    public CompositeTileMetadata getResult() {
        return this.result;
    }

    /**
     * Returns a serialized JSON representation of the object.
     *
     * @return JSON representation of the object.
     */
    @Override
    public final String toString() {
        try {
            // Allows NaN and infinite doubles in the output. Any failure yields a message instead
            // of an exception.
            Gson g = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return g.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }

}
