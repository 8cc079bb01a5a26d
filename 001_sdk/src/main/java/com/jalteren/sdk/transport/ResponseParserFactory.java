package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Hands out the parser for a response entity class.
 */
public interface ResponseParserFactory<T extends IEntity> {
    /**
     * @param entityClass class of the entity to parse.
     * @return parser for the given class.
     */
    public IResponseParser<T> getParser(Class<T> entityClass);
}
