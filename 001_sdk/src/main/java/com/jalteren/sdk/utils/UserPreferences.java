package com.jalteren.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpStack;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.JalterenException;

import java.util.Calendar;
import java.util.UUID;

/**
 * Help class that stores, saves and loads all preferences needed for SDK.
 * 
 */
public class UserPreferences {

	// list of keys used to save preferences
	private static final String APP_VERSION = "app_version";
	private static final String CS_DEVICE_ID = "jalteren_device_id";
	private static final String CS_AUTH_TOKEN = "jalteren_auth_token";
	private static final String CS_AUTH_TOKEN_EXPIRE_TIME = "auth_token_expire_time";

	private static final String MOBILE_SERVER = "mobile_server";

	private static final String TILE_SERVER = "tile_server";
	private static final String ANALYTICS_SERVER = "analytics_server";
	private static final String CAMERAS_SERVER = "cameras_server";
	private static final String COMPOSITE_TILES_SERVER = "comp_tiles_server";
	private static final String DUST_SERVER = "dust_server";
	private static final String FUEL_SERVER = "fuel_server";
	private static final String INCIDENTS_SERVER = "incidents_server";
	private static final String PARKING_SERVER = "parking_server";
	private static final String SETTINGS_SERVER = "settings_server";
	private static final String TRAFFIC_STATE_SERVER = "traffic_state_server";
	private static final String TRAVEL_DATA_SERVER = "travel_data_server";
	private static final String ROUTING_SERVER = "routing_server_mosi";
	private static final String TRIP_LIBRARY_SERVER =
	        "trip_library_server_mosi";
	private static final String SERVICES_SERVER = "services_server_mosi";
	private static final String BASE_REGISTRATION_SERVER = "base_reg_server";
	private static final String BASE_AUTHENTICATION_SERVER = "base_auth_server";

	private static final String REGISTRATION_REGION = "registration_region";
	private static final String IS_REGISTERED = "is_user_registered";

	private static final String INSTALLATION_ID_HASH = "installation_id_hash";

	private static final String VEHICLE_ID = "vehicleID";
	private static final String VEHICLE_ID_EXPIRES = "vehicleIDExpires";
	private static final String SETTINGS_UNITS = "unit";

	// 30 days
	public static final int VEHICLE_ID_EXPIRATION = 60 * 60 * 24 * 30;

	// Unit values for setSettingsUnits method
	public static enum Unit {
		/**
		 * Stored by ordinal, so reordering these constants changes what saved values mean.
		 */
		MILES, METERS
	}

	protected static SharedPreferences settings;
	/**
	 * One editor is shared by all setters. Each setter commits at once and ignores the commit
	 * result.
	 */
	protected static SharedPreferences.Editor editor;

	private static final String SDK_PREFERENCE_NAME = "jalteren_sdk";

	private static Context context;

	public static void load(Context context) {
		// Only the first load binds the preferences file. Later calls just replace the context
		// used by setDefaults. Every other method needs load first, or settings and editor are
		// null.
		if (settings == null) {
			settings = context.getSharedPreferences(SDK_PREFERENCE_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
		}

		UserPreferences.context = context;
	}

	public static boolean save() {
		return editor.commit();
	}

	public static boolean loaded() {
		return settings != null;
	}

	private static HttpStack httpStack = null;

	public static HttpStack getHttpStack() {
		return httpStack;
	}

	/**
	 * Package-private, so only this package can replace the stack. clear resets it to null.
	 */
	static void setHttpStack(HttpStack httpClientStack) {
		UserPreferences.httpStack = httpClientStack;
	}

	public static String getDeviceId() {
		// A missing value reads as an empty string, unlike getAuthToken and the server getters,
		// which return null.
		return settings.getString(CS_DEVICE_ID, "");
	}

	public static void setDeviceId(String deviceId) {
		editor.putString(CS_DEVICE_ID, deviceId);
		editor.commit();
	}

	public static String getConsumerAppVersion() {
		return settings.getString(APP_VERSION, "");
	}

	public static void setConsumerAppVersion(String appVersion) {
		editor.putString(APP_VERSION, appVersion);
		editor.commit();
	}

	public static String getAuthToken() {
		return settings.getString(CS_AUTH_TOKEN, null);
	}

	public static String getAuthTokenExpireTime() {
		return settings.getString(CS_AUTH_TOKEN_EXPIRE_TIME, "");
	}

	public static void setAuthToken(String authToken) {
		editor.putString(CS_AUTH_TOKEN, authToken);
		editor.commit();
	}

	public static void setAuthTokenExpireTime(String expireTime) {
		editor.putString(CS_AUTH_TOKEN_EXPIRE_TIME, expireTime);
		editor.commit();
	}

	public static String getMobileServer() {
		return settings.getString(MOBILE_SERVER, null);
	}

	public static void setMobileServer(String server) {
		editor.putString(MOBILE_SERVER, server);
		editor.commit();
	}

	public static String getTTSServer() {
		// Stored under the tile_server key.
		return settings.getString(TILE_SERVER, null);
	}

	public static void setTTSServer(String server) {
		editor.putString(TILE_SERVER, server);
		editor.commit();
	}

	public static String getAnalyticsServer() {
		return settings.getString(ANALYTICS_SERVER, null);
	}

	public static void setAnalyticsServer(String server) {
		editor.putString(ANALYTICS_SERVER, server);
		editor.commit();
	}

	public static String getCamerasServer() {
		return settings.getString(CAMERAS_SERVER, null);
	}

	public static void setCamerasServer(String server) {
		editor.putString(CAMERAS_SERVER, server);
		editor.commit();
	}

	public static String getCompositeTilesServer() {
		return settings.getString(COMPOSITE_TILES_SERVER, null);
	}

	public static void setCompositeTilesServer(String server) {
		editor.putString(COMPOSITE_TILES_SERVER, server);
		editor.commit();
	}

	public static String getDustServer() {
		return settings.getString(DUST_SERVER, null);
	}

	public static void setDustServer(String server) {
		editor.putString(DUST_SERVER, server);
		editor.commit();
	}

	public static String getFuelServer() {
		return settings.getString(FUEL_SERVER, null);
	}

	public static void setFuelServer(String server) {
		editor.putString(FUEL_SERVER, server);
		editor.commit();
	}

	public static String getIncidentsServer() {
		return settings.getString(INCIDENTS_SERVER, null);
	}

	public static void setIncidentsServer(String server) {
		editor.putString(INCIDENTS_SERVER, server);
		editor.commit();
	}

	public static String getParkingServer() {
		return settings.getString(PARKING_SERVER, null);
	}

	public static void setParkingServer(String server) {
		editor.putString(PARKING_SERVER, server);
		editor.commit();
	}

	public static String getSettingsServer() {
		return settings.getString(SETTINGS_SERVER, null);
	}

	public static void setSettingsServer(String server) {
		editor.putString(SETTINGS_SERVER, server);
		editor.commit();
	}

	public static String getTrafficStateServer() {
		return settings.getString(TRAFFIC_STATE_SERVER, null);
	}

	public static void setTrafficStateServer(String server) {
		editor.putString(TRAFFIC_STATE_SERVER, server);
		editor.commit();
	}

	public static String getRoutingServer() {
		return settings.getString(ROUTING_SERVER, null);
	}

	public static void setRoutingServer(String server) {
		editor.putString(ROUTING_SERVER, server);
		editor.commit();
	}

	public static String getTravelDataServer() {
		return settings.getString(TRAVEL_DATA_SERVER, null);
	}

	public static void setTravelDataServer(String server) {
		editor.putString(TRAVEL_DATA_SERVER, server);
		editor.commit();
	}

	public static void setTripLibraryServer(String tripLibraryServer) {
		editor.putString(TRIP_LIBRARY_SERVER, tripLibraryServer);
		editor.commit();
	}

	public static String getTripLibraryServer() {
		return settings.getString(TRIP_LIBRARY_SERVER, null);
	}

	public static void setServicesServer(String servicesServer) {
		editor.putString(SERVICES_SERVER, servicesServer);
		editor.commit();
	}

	public static String getServicesServer() {
		return settings.getString(SERVICES_SERVER, null);
	}

	public static void setRegistrationServer(String server) {
		editor.putString(BASE_REGISTRATION_SERVER, server);
		editor.commit();
	}

	public static void setAuthenticationServer(String server) {
		editor.putString(BASE_AUTHENTICATION_SERVER, server);
		editor.commit();
	}

	public static String getRegistrationServer() {
		return settings.getString(BASE_REGISTRATION_SERVER, null);
	}

	public static String getAuthenticationServer() {
		return settings.getString(BASE_AUTHENTICATION_SERVER, null);
	}

	public static String getRegion() {
		return settings.getString(REGISTRATION_REGION, null);
	}

	public static void setRegion(String region) {
		editor.putString(REGISTRATION_REGION, region);
		editor.commit();
	}

	public static String getInstallationIdHash() {
		return settings.getString(INSTALLATION_ID_HASH, null);
	}

	public static void setInstallationIdHash(String id) {
		editor.putString(INSTALLATION_ID_HASH, id);
		editor.commit();
	}

	public static Unit getSettingUnits() {
		long ord = settings.getLong(SETTINGS_UNITS, Unit.MILES.ordinal());
		// Any stored value other than the MILES ordinal reads as METERS.
		return ord == Unit.MILES.ordinal() ? Unit.MILES : Unit.METERS;
	}

	public static void setSettingUnits(Unit unit) {
		if (null == unit) {
			// Rejects null before anything is written.
			throw new JalterenException(1002);
		}

		editor.putLong(SETTINGS_UNITS, unit.ordinal());
		editor.commit();
	}

	public static boolean isLoggedIn() {
		return settings.getBoolean(IS_REGISTERED, false);
	}

	public static void setLoggedIn(boolean value) {
		editor.putBoolean(IS_REGISTERED, value);
		editor.commit();
	}

	/**
	 * clears all variables stored, and sets back to default values
	 */
	public static void clear() {
		// Removes every key, including device ID, auth token and vehicle ID, so the next
		// getVehicleId creates a new ID.
		editor.clear();
		editor.commit();
		UserPreferences.httpStack = null;
		// Restores units and app version right after the wipe.
		setDefaults();
	}

	/**
	 * sets default values for some of preference
	 */
	public static void setDefaults() {
		setSettingUnits(Unit.MILES);
		// Uses the context from the latest load call.
		editor.putString(APP_VERSION, JalterenCore.getConsumerAppVersion(context));
		editor.commit();
	}

	public static String getVehicleId() {
		// Reading may write. A new UUID and expiry are saved when the ID is empty, has no expiry
		// (-1), or has expired.
		renewVehicleIdIfExpired();
		return settings.getString(VEHICLE_ID, "");
	}

	public static long getVehicleIdExpirationDate() {
		return settings.getLong(VEHICLE_ID_EXPIRES, -1);
	}

	private static final void renewVehicleIdIfExpired() {
		String vehicleId = settings.getString(VEHICLE_ID, "");
		long oldTime = settings.getLong(VEHICLE_ID_EXPIRES, -1);

		if (TextUtils.isEmpty(vehicleId) || oldTime < 0
		        || oldTime < Calendar.getInstance().getTime().getTime()) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, VEHICLE_ID_EXPIRATION);
			oldTime = calendar.getTime().getTime();
			vehicleId = UUID.randomUUID().toString();
			setVehicleId(vehicleId);
			setVehicleIdExpirationDate(oldTime);
		}
	}

	public static void setVehicleId(String value) {
		editor.putString(VEHICLE_ID, value);
		editor.commit();
	}

	public static void setVehicleIdExpirationDate(long dateMilli) {
		editor.putLong(VEHICLE_ID_EXPIRES, dateMilli);
		editor.commit();
	}

	/**
	 * provides an accessor to the settings list for application specific
	 * settings extensions
	 * 
	 * @param settingName
	 *            The name of the setting
	 * @return The setting value by name, or null if not found.
	 */
	public static String getStringSetting(String settingName) {
		return getStringSetting(settingName, null);
	}

	/**
	 * provides an accessor to the settings list for application specific
	 * settings
	 * 
	 * @param settingName
	 *            The name of the setting
	 * @param defaultValue
	 *            The default value to return if no value is found for the
	 *            setting.
	 * @return The setting value by name or the defaultValue if not found.
	 */
	public static String getStringSetting(String settingName,
	        String defaultValue) {
		return settings.getString(settingName, defaultValue);
	}

	/**
	 * provides a setter to setting list for application specific settings. To
	 * remove a setting, use this method with a null settingValue.
	 * 
	 * @param settingName
	 *            The name of the setting
	 * @param settingValue
	 *            The value to set to the setting.
	 */
	public static void setStringSetting(String settingName, String settingValue) {
		// A null name is ignored. A null value removes the setting, as putString with null does in
		// SharedPreferences.
		if (null == settingName) {
			// nothing to change or to remove
		} else {
			editor.putString(settingName, settingValue);
			editor.commit();
		}
	}

	/**
	 * provides an accessor to the settings list for application specific
	 * settings extensions
	 * 
	 * @param settingName
	 *            The name of the setting
	 * @return The setting value by name or 0L if not found.
	 */
	public static long getLongSetting(String settingName) {
		return getLongSetting(settingName, 0L);
	}

	/**
	 * provides an accessor to the settings list for application specific
	 * settings
	 * 
	 * @param settingName
	 *            The name of the setting
	 * @param defaultValue
	 *            The default value to return if no value is found for the
	 *            setting.
	 * @return The setting value by name or the defaultValue if not found.
	 */
	public static long getLongSetting(String settingName, long defaultValue) {
		return settings.getLong(settingName, defaultValue);
	}

	/**
	 * provides a setter to setting list for application specific settings.
	 * 
	 * @param settingName
	 *            The name of the setting
	 * @param settingValue
	 *            The value to set to the setting.
	 */
	public static void setLongSetting(String settingName, long settingValue) {
		// A null name is ignored.
		if (null == settingName) {
			// nothing to change or to remove
		} else {
			editor.putLong(settingName, settingValue);
			editor.commit();
		}
	}

}
