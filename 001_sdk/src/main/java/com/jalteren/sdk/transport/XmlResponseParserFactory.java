/*
 * Each call builds a new XmlResponseParser. Choosing this factory or the JSON one fixes the
 * response format a request expects.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Hands out {@link XmlResponseParser}s, for responses of entities that extend
 * {@link com.jalteren.sdk.model.XmlEntityBase}.
 */
public class XmlResponseParserFactory<T extends IEntity> implements ResponseParserFactory<T> {

    @Override
    public IResponseParser<T> getParser(Class<T> entityClass) {
        return new XmlResponseParser<T>(entityClass);
    }
}
