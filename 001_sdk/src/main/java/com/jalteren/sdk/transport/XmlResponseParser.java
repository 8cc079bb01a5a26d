/*
 * Reads an XML response body into an entity of the given class with Simple's Persister, optionally
 * using a configured Strategy, while the base class handles decompression and status checks.
 */
package com.jalteren.sdk.transport;

import com.android.volley.ParseError;
import com.jalteren.sdk.model.IEntity;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

/**
 * An {@link XmlResponseParser} extends {@link RequestParserBase} and uses Simple framework
 * (http://simple.sourceforge.net/) to perform parsing.
 */
public class XmlResponseParser<T extends IEntity> extends RequestParserBase<T> {

    /**
     * Optional; when null, a default Persister is used.
     */
    private Strategy strategy;

    public XmlResponseParser(Class<T> entityClazz) {
        super(entityClazz);
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected T parseString(String responseString) throws ParseError {

        // A new Persister is built on every call, so setStrategy affects only later parses.
        Serializer serializer = strategy == null ? new Persister() : new Persister(strategy);

        try {
            return serializer.read(clazz, responseString);
        } catch (Exception e) {
            // Any read failure becomes a ParseError, which the base parse method rethrows
            // unchanged.
            throw new ParseError(e);
        }
    }

}
