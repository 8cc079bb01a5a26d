/*
 * Converts a response body into the entity class given to the constructor.
 */
package com.jalteren.sdk.transport;

import com.android.volley.ParseError;
import com.google.gson.Gson;
import com.jalteren.sdk.model.IEntity;

/**
 * An {@link JsonResponseParser} extends {@link RequestParserBase} and uses Gson to perform parsing.
 */
public class JsonResponseParser<T extends IEntity> extends RequestParserBase<T> {

    /**
     * One Gson instance is shared by every parser; Gson instances are thread safe.
     */
    private static final Gson gson = new Gson();

    public JsonResponseParser(Class<T> entityClazz) {
        super(entityClazz);
    }

    @Override
    protected T parseString(String responseString) throws ParseError {
        // Any failure, from malformed JSON to a type mismatch, surfaces as a Volley ParseError
        // that wraps the cause.
        try {
            return gson.fromJson(responseString, clazz);
        } catch (Exception e) {
            throw new ParseError(e);
        }
    }
}
