package com.jalteren.sdk.autotelligent.profile;

/**
 * A generic profile serializer. Serializers are used to deserialize and serialize {@link Profile} to and from a byte array.
 */
abstract class ProfileSerializer {
    /**
     * Deserialize the data into a {@link Profile} instance.
     *
     * @param data The data that should be deserialized.
     * @return The deserialized {@link Profile} or {@code null} if the data is invalid.
     */
    abstract Profile deserialize(byte[] data);

    /**
     * Serializes the profile into a byte array.
     *
     * @param profile The data that should be serialized.
     * @return The serialized data.
     */
    abstract byte[] serialize(Profile profile);
}
