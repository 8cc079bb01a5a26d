package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * User check result.
 */
@Root(strict = false)
public class UserCheckResult extends XmlEntityBase {
	
	/**
	 * Optional element: when EmailInUse is absent the flag keeps its default false, so a missing
	 * answer reads as not in use.
	 */
	@Element(name = "EmailInUse", required = false)
	private boolean isEmailInUse;
	
	/**
	 * Gets flag that indicates whether user exists or not.
	 * 
	 * @return <code>true</code> if the e-mail is already in use, <code>false</code> otherwise.
	 */
	public boolean isUserExists() {
		return this.isEmailInUse;
	}
	
	/**
	 * Serializes current entity to JSON string representation.
	 * 
	 * @return JSON string, or an error description if serialization failed.
	 */
	@Override
	public final String toString() {
		// Same failure-tolerant Gson toString as the JSON responses.
		try {					
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);				
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}    
}
