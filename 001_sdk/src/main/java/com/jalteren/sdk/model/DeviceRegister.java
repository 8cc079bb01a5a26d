/*
 * Maps the device registration XML response with Simple XML. strict = false makes unknown elements
 * be ignored, so only the DeviceId element is read, and toString renders the object as JSON with
 * Gson.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Contains device registration response data (deviceId)
 */
@Root(strict = false)
public class DeviceRegister extends XmlEntityBase {

    /**
     * Optional, so it stays null when the response has no DeviceId element.
     */
    @Element(name = "DeviceId", required = false)
    public String deviceId;
 
    public String getDeviceId() {
        return deviceId;
    }

	@Override
	public final String toString() {
		try {
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}
}
