/*
 * Gathers what outgoing requests identify themselves with: vendor credentials from the current
 * JalterenCore configuration, versions, device facts from android.os.Build, and the identity and
 * login state kept by UserPreferences. The setters write straight to UserPreferences, so later
 * getters see what was saved here.
 */
package com.jalteren.sdk.utils;

import com.jalteren.sdk.JalterenConfig;
import com.jalteren.sdk.JalterenCore;

import java.util.Locale;
import java.util.UUID;

/**
 * Single source of the configuration and device values that the requests carry. Every value is
 * read when it is asked for, so an adapter stays current across re-initialization.
 */
public class ConfigurationAdapter {

    public ConfigurationAdapter() {
    }

    public String getVendorId() {
        // The configuration is null until the core has one, so vendor id and token are null before
        // initialization.
        JalterenConfig config = JalterenCore.getInstance().getConfiguration();
        return config == null ? null : config.getVendorId();
    }

    public String getVendorToken() {
        JalterenConfig config = JalterenCore.getInstance().getConfiguration();
        return config == null ? null : config.getVendorToken();
    }

    /**
     * @return the consumer application version, packageName.versionCode.
     */
    public String getAppVersion() {
        return UserPreferences.getConsumerAppVersion();
    }

    public String getSdkVersion() {
        return JalterenCore.getInstance().getSdkVersion();
    }

    /**
     * @return the device locale, e.g. "en_US".
     */
    public String getCurrentLocale() {
        // Locale.toString joins language and country with an underscore, or gives just "en" when
        // no country is set.
        return Locale.getDefault().toString();
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    /**
     * @return an id of this installation, created on first use and kept in the preferences.
     */
    public String getHardwareId() {
        String id = UserPreferences.getInstallationIdHash();

        // An empty stored value counts as missing. A random UUID is made once and saved, and later
        // calls return it until the preferences are cleared.
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString();
            UserPreferences.setInstallationIdHash(id);
        }

        return id;
    }

    /**
     * @return the device id given by the registration, or null before it.
     */
    public String getDeviceId() {
        String id = UserPreferences.getDeviceId();
        // An empty stored id means the device has not been registered yet.
        return id.length() == 0 ? null : id;
    }

    public void saveDeviceId(String deviceId) {
        UserPreferences.setDeviceId(deviceId);
    }

    public String getVehicleId() {
        return UserPreferences.getVehicleId();
    }

    public boolean hasActiveUser() {
        return UserPreferences.isLoggedIn();
    }

    public void setHasActiveUser(boolean value) {
        UserPreferences.setLoggedIn(value);
    }

    public void clearActiveUser() {
        // Same effect as setHasActiveUser(false); the stored auth token is left in place.
        UserPreferences.setLoggedIn(false);
    }

    public void setAuthToken(String token) {
        UserPreferences.setAuthToken(token);
    }

    public void setAuthTokenExpirationTime(String expirationTime) {
        UserPreferences.setAuthTokenExpireTime(expirationTime);
    }
}
