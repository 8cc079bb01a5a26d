/*
 * Each call builds a new JsonResponseParser for the given class; nothing is cached, so requests
 * never share a parser.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Hands out {@link JsonResponseParser}s, for responses of entities that extend
 * {@link com.jalteren.sdk.model.JsonEntityBase}.
 */
public class JsonResponseParserFactory<T extends IEntity> implements ResponseParserFactory<T> {

    @Override
    public IResponseParser<T> getParser(Class<T> entityClass) {
        return new JsonResponseParser<T>(entityClass);
    }
}
