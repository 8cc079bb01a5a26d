/*
 * Simple XML counterpart of JsonEntityBase: statusId and statusText are optional attributes of the
 * root element. strict = false lets subclasses map only the elements they need and skip unknown
 * ones. postParse does nothing here and is left for subclasses.
 */
package com.jalteren.sdk.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Base of the entities read from XML responses: <code>&lt;Jalteren statusId="0" statusText="OK"&gt;...&lt;/Jalteren&gt;</code>.
 */
@Root(strict = false)
public class XmlEntityBase implements IEntity {

    /**
     * Stays {@link Integer#MIN_VALUE} when the response carries no status.
     */
    @Attribute(name = "statusId", required = false)
    protected int statusId = Integer.MIN_VALUE;

    @Attribute(name = "statusText", required = false)
    protected String statusText;

    @Override
    public int getStatusId() {
        return this.statusId;
    }

    @Override
    public String getStatusText() {
        return this.statusText;
    }

    @Override
    public void postParse() {
    }
}
