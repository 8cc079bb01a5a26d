/*
 * Holds a device authorization token, its expiry and the per-service server URLs, either
 * deserialized from a JSON response's "result" object or rebuilt from UserPreferences. After Gson
 * fills DeviceAuthEntity, parseEndPointsFromServer picks the ServerPaths entries for the stored
 * region and copies each URL into the field that varNameMap names for its type.
 * storeEndPointsInUserPreferences then persists those fields, so it has to run after parsing to
 * save anything but empty strings. tryParseStoredAuthToken reads the same preferences back, getUrl
 * reads a field by ServerType, and the expiry is parsed lazily and cached in the outer object.
 */
package com.jalteren.sdk.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.transport.ServerRegion;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The authorization token data
 */
public class DeviceAuth extends  JsonEntityBase
{
	/**
	 * Cache for the parsed expiry. While it is null, every getExpirationDate call retries the
	 * parse, and a failed parse leaves it null, which isExpired treats as expired.
	 */
	private Date expirationDate = null;

	private static final Logger logger = LoggerFactory.getLogger(DeviceAuth.class);

	/**
	 * The POJO representation of entity for deserialization
	 */
	@SerializedName("result")
	private DeviceAuthEntity entity;


	/**
	 * Null until Gson deserializes a response with "result" or tryParseStoredAuthToken assigns a
	 * new entity.
	 */
	public DeviceAuthEntity getEntity()
	{
		return entity;
	}

	/**
	 * One ServerPaths entry: region is matched case-insensitively against the user's region, type
	 * is the key looked up in varNameMap, and href is the URL copied into the matching field.
	 */
	public class ServerUrlEntity
	{
		@SerializedName("region")
		public String region;

		@SerializedName("type")
		public String endPointType;

		@SerializedName("href")
		public String url;
	}
	
	 /**
	  * Gson calls the no-arg constructor when it deserializes this class, so varNameMap is built
	  * before any server paths are parsed.
	  */
	 public static class DeviceAuthEntity {
	        @SerializedName("Token")
	        public String token;

	        @SerializedName("TokenExpireDtUtc")
	        public String tokenExpireDateUTC;
	        
	        /**
	         * Builds the type-to-field map up front because storeServerEndPoint needs it and
	         * nothing else creates it.
	         */
	        public DeviceAuthEntity(){
	        	buildVarNameMap();
	        }
	        
	        /**
	         * Each URL field starts as an empty string rather than null, so a type the server did
	         * not list for the region reads back as "" from getUrl and is stored as "". The field
	         * names must match the values in varNameMap exactly and stay public, because
	         * storeServerEndPoint finds them with getField, which sees only public fields.
	         */
	        public String mobileServer = "";
		    public String ttsServer = "";
		    public String analyticsServer = "";
		    public String camerasServer = "";
		    public String compositeTilesServer = "";
		    public String dustServer = "";
		    public String fuelServer = "";
		    public String incidentsServer = "";
		    public String parkingServer = "";
		    public String settingsServer = "";
		    public  String trafficStateServer = "";
		    public  String travelDataServer = "";
		    public  String routingServer = "";
		    public  String tripLibraryServer = "";
		    public  String servicesServer = "";
		    
		    /**
		     * Null or empty when the response has no ServerPaths; parseEndPointsFromServer then
		     * copies nothing and returns false.
		     */
		    @SerializedName("ServerPaths")
			public List<ServerUrlEntity> serverUrls;	
		    
		    public String getTokenExpirationUtcString()
		    {
		    	return tokenExpireDateUTC;
		    }
		    
		    public String getToken()
		    {
		    	return token;
		    }
		    
		    // Maps server type strings to the names of the fields holding their URLs
		    public HashMap<String, String> varNameMap = null;
			
			/**
			 * Returns true if at least one entry's region matches, even when none of its types is
			 * in varNameMap. Entries are applied in list order, so if two matching entries share a
			 * type, the later URL overwrites the earlier one.
			 */
			public boolean parseEndPointsFromServer()
			{
				boolean bReturn = false;
				// With no stored region the NA constant's name is used. For example, entries with
				// region "na" or "NA" both match, because the comparison below ignores case.
				String region = UserPreferences.getRegion();
				if (TextUtils.isEmpty(region))
				{
					region = ServerRegion.NA.name();
				}
				
				if (null != serverUrls  && !serverUrls.isEmpty())
				{
					for (ServerUrlEntity urlEnt: serverUrls)
					{
						if (urlEnt.region.equalsIgnoreCase(region))
						{
							bReturn = true;
							storeServerEndPoint(urlEnt);							
						}						
					}
				}
				
				return bReturn;
			}
			
			/**
			 * Writes all fifteen fields, including empty ones, replacing whatever was stored
			 * before. Because tryParseStoredAuthToken returns null if any stored URL is empty, a
			 * region that lacks even one server type means the saved token is never restored.
			 */
			public void storeEndPointsInUserPreferences()
			{
				UserPreferences.setMobileServer(mobileServer);
				UserPreferences.setTTSServer(ttsServer);
				UserPreferences.setAnalyticsServer(analyticsServer);
				UserPreferences.setCamerasServer(camerasServer);
				UserPreferences.setCompositeTilesServer(compositeTilesServer);
				UserPreferences.setDustServer(dustServer);
				UserPreferences.setFuelServer(fuelServer);
				UserPreferences.setIncidentsServer(incidentsServer);
				UserPreferences.setParkingServer(parkingServer);
				UserPreferences.setSettingsServer(settingsServer);
				UserPreferences.setTrafficStateServer(trafficStateServer);
				UserPreferences.setTravelDataServer(travelDataServer);
				UserPreferences.setRoutingServer(routingServer);
				UserPreferences.setTripLibraryServer(tripLibraryServer);
				UserPreferences.setServicesServer(servicesServer);
			}
			
			/**
			 * Uses the entry's type string as a key into varNameMap. Types with no entry give a
			 * null field name and are skipped, and otherwise the URL is written into the named
			 * public field by reflection.
			 */
			private void storeServerEndPoint(ServerUrlEntity urlEnt)
			{
				if (null != urlEnt)
				{
					String field = varNameMap.get(urlEnt.endPointType);
					
					if (null != field)
					{
						try
						{
							getClass().getField(field).set(this, urlEnt.url);
						}
						catch (Exception e)
						{

						}
					}
				}
			}
			
			/**
			 * Returns null only for a null type. Otherwise it returns the field for that type,
			 * with mobileServer as the fallback for any ServerType constant not listed in the
			 * switch.
			 */
			public  String getUrl(ServerType endPointType)
			{
				String returnURL = null;
				if (null != endPointType)
				{
					switch(endPointType)
					{
						case MOBILE:
						{
							returnURL = mobileServer;
							break;
						}
						case TTS:
						{
							returnURL = ttsServer;
							break;
						}
						case ANALYTICS:
						{
							returnURL = analyticsServer;
							break;
						}
						case CAMERAS:
						{
							returnURL = camerasServer;
							break;
						}
						case COMPOSITE_TILES:
						{
							returnURL = compositeTilesServer;
							break;
						}
						case DUST:
						{
							returnURL = dustServer;
							break;
						}
						case FUEL:
						{
							returnURL = fuelServer;
							break;
						}
						case INCIDENTS:
						{
							returnURL = incidentsServer;
							break;
						}
						case PARKING:
						{
							returnURL = parkingServer;
							break;
						}
						case SETTINGS:
						{
							returnURL = settingsServer;
							break;
						}
						case TRAFFIC_STATE:
						{
							returnURL = trafficStateServer;
							break;
						}
						case TRAVEL_DATA:
						{
							returnURL = travelDataServer;
							break;
						}
						case ROUTING:
						{
							returnURL = routingServer;
							break;
						}
						case TRIP_LIBRARY:
						{
							returnURL = tripLibraryServer;
							break;
						}
						case SERVICES:
						{
							returnURL = servicesServer;
							break;
						}
						default:
						{
							returnURL = mobileServer;
							break;
						}
					}
				}
				return returnURL;
			}
		    
		    /**
		     * Keys come from AuthHelper.resolveServerStringFromType, so they must equal the type
		     * strings the server sends in ServerPaths. If two types resolved to the same string,
		     * the later put would replace the earlier mapping.
		     */
		    private void buildVarNameMap()
		    {
			    varNameMap = new HashMap<String, String>();
			    
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.MOBILE),"mobileServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TTS),"ttsServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.ANALYTICS),"analyticsServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.CAMERAS),"camerasServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.COMPOSITE_TILES),"compositeTilesServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.DUST),"dustServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.FUEL),"fuelServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.INCIDENTS),"incidentsServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.PARKING),"parkingServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.SETTINGS),"settingsServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRAFFIC_STATE),"trafficStateServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRAVEL_DATA),"travelDataServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.ROUTING),"routingServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRIP_LIBRARY),"tripLibraryServer");
			    varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.SERVICES),"servicesServer");
		    }
	 }

	/**
	 * Parses entity.tokenExpireDateUTC with JalterenDateUtils on first use and caches the result.
	 * On a ParseException it logs the string and returns null without caching, so the next call
	 * parses again.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getExpirationDate() {
		if(expirationDate == null) {
			try {
				expirationDate = JalterenDateUtils.getDateFromString(entity.tokenExpireDateUTC);
			} catch(ParseException ex) {
				ex.printStackTrace();
				logger.debug(String.format("cannot parse token expiration date: %s", entity.tokenExpireDateUTC));
			}
		}
		
		return expirationDate;
	}

	/**
	 * A missing or unparseable expiry counts as expired. Otherwise the token is expired once its
	 * expiry is strictly before the current time.
	 */
	public boolean isExpired() {
		Date expiration = getExpirationDate();
		return expiration == null ? true : expiration.before(new Date());
	}
	
	/**
	 * Replaces only the cached Date; tokenExpireDateUTC is left as it was. Passing null makes the
	 * next getExpirationDate call parse that string again.
	 */
	public void setExpirationDate(Date value) {
		expirationDate = value;
	}


	/**
	 * Rebuilds a DeviceAuth from preferences saved earlier by storeEndPointsInUserPreferences and
	 * the token setters. It returns null unless the token, the expiry and all fifteen server URLs
	 * are non-empty.
	 */
	public static DeviceAuth tryParseStoredAuthToken() {
		logger.debug("tryParseStoredAuthToken");

		String authToken = UserPreferences.getAuthToken();
		String authExpireTime = UserPreferences.getAuthTokenExpireTime();

		String mobileServer = UserPreferences.getMobileServer();
	    String ttsServer = UserPreferences.getTTSServer();
	    String analyticsServer = UserPreferences.getAnalyticsServer();
	    String camerasServer = UserPreferences.getCamerasServer();
	    String compositeTilesServer = UserPreferences.getCompositeTilesServer();
	    String dustServer = UserPreferences.getDustServer();
	    String fuelServer = UserPreferences.getFuelServer();
	    String incidentsServer = UserPreferences.getIncidentsServer();
	    String parkingServer = UserPreferences.getParkingServer();
	    String settingsServer = UserPreferences.getSettingsServer();
	    String trafficStateServer = UserPreferences.getTrafficStateServer();
	    String travelDataServer = UserPreferences.getTravelDataServer();
	    String routingServer = UserPreferences.getRoutingServer();
	    String triplibraryServer = UserPreferences.getTripLibraryServer();
	    String servicesServer = UserPreferences.getServicesServer();

		// All-or-nothing check: one empty value anywhere rejects the whole stored session, so a
		// partly stored session is never returned.
		if(TextUtils.isEmpty(authToken) || TextUtils.isEmpty(authExpireTime) 
				|| TextUtils.isEmpty(mobileServer) || TextUtils.isEmpty(ttsServer) || TextUtils.isEmpty(analyticsServer)
				|| TextUtils.isEmpty(camerasServer) || TextUtils.isEmpty(compositeTilesServer) || TextUtils.isEmpty(dustServer)
				|| TextUtils.isEmpty(fuelServer) || TextUtils.isEmpty(incidentsServer) || TextUtils.isEmpty(parkingServer)
				|| TextUtils.isEmpty(settingsServer) || TextUtils.isEmpty(trafficStateServer) || TextUtils.isEmpty(travelDataServer) 
				|| TextUtils.isEmpty(routingServer) || TextUtils.isEmpty(triplibraryServer) || TextUtils.isEmpty(servicesServer)) {
			logger.debug("no token stored in prefs");
			return null;
		}

		// Uses the entity's constructor so varNameMap exists. serverUrls stays null, so
		// parseEndPointsFromServer on this instance returns false and leaves the restored URLs
		// unchanged.
		DeviceAuth auth = new DeviceAuth();
		auth.entity = new DeviceAuthEntity();
		auth.entity.token = authToken;
		auth.entity.tokenExpireDateUTC = authExpireTime;
		auth.entity.mobileServer = mobileServer;
		auth.entity.ttsServer = ttsServer;
		auth.entity.analyticsServer = analyticsServer;
		auth.entity.camerasServer = camerasServer;
		auth.entity.compositeTilesServer = compositeTilesServer;
		auth.entity.dustServer = dustServer;
		auth.entity.fuelServer = fuelServer;
		auth.entity.incidentsServer = incidentsServer;
		auth.entity.parkingServer = parkingServer;
		auth.entity.settingsServer = settingsServer;
		auth.entity.trafficStateServer = trafficStateServer;
		auth.entity.travelDataServer = travelDataServer;
		auth.entity.routingServer = routingServer;
		auth.entity.tripLibraryServer = triplibraryServer;
		auth.entity.servicesServer = servicesServer;

		logger.debug("found token in prefs, expires: " + auth.entity.tokenExpireDateUTC);

		return auth;
	}

	/**
	 * Serializes this object's instance fields, including the cached expiry and the entity, to
	 * JSON with Gson; the static logger is excluded by Gson's defaults. Any serialization failure
	 * is returned as a message string instead of being thrown.
	 */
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
