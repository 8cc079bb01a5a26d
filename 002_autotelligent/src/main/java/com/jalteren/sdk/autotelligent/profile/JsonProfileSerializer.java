/*
 * Turns a Profile into UTF-8 JSON bytes with Gson and back again; serialize also prints and
 * trace-logs the full JSON.
 */
package com.jalteren.sdk.autotelligent.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JsonProfileSerializer extends ProfileSerializer {
    private static final Logger logger = LoggerFactory.getLogger(JsonProfileSerializer.class);

    private static final String CHARSET_UTF8 = "utf-8";
    private Gson gson;

    {
        // Skips transient, static and final fields, so those never reach the output; setVersion
        // makes Gson drop fields marked @Since above 1.0.
        gson = new GsonBuilder()
                .setVersion(1.0d)
                .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC, Modifier.FINAL)
                .create();
    }

    @Override
    byte[] serialize(Profile profile) {
        try {
            String profileJson = gson.toJson(profile);

            //print json profile to the console
            System.out.println(profileJson);

            logger.trace(profileJson);
            return profileJson.getBytes(CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            logger.error("Failed to serialize profile.", e);
        }

        // Reached only if the UTF-8 encoding throws, so callers may get null.
        return null;
    }

    @Override
    Profile deserialize(byte[] bytes) {
        return gson.fromJson(new String(bytes), Profile.class);
    }
}
