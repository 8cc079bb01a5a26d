/*
 * Reports whether an SdkConfig can be used: the object must be non-null and each of its thirteen
 * sections must be present and pass its own isValid. isConfigValid reads every section and sends
 * each through isIndividualConfigValid, which puts the null check and the section's own check into
 * one boolean.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.SdkConfig;

/**
 * Default implementation of the configuration verifier.
 */
class DefaultSdkConfigVerifier implements ISdkConfigVerifier {

    /**
     * Verifies if the given sdk config. is valid.
     */
    @Override
    public boolean isConfigValid(final SdkConfig sdkConfig) {
        // A missing config is reported as invalid, not as an exception.
        if (null == sdkConfig) {
            return false;
        }

        // All thirteen sections are read before any is checked. Reading a section only calls its
        // getter and does not check it.
        final SdkConfig.CamerasConfig camerasConfig = sdkConfig.getCamerasConfig();
        final SdkConfig.NetworkingConfig networkingConfig = sdkConfig.getNetworkingConfig();
        final SdkConfig.PhsConfig phsConfig = sdkConfig.getPhsConfig();
        final SdkConfig.SmartAlertsConfig smartAlertsConfig = sdkConfig.getSmartAlertsConfig();
        final SdkConfig.GasStationsConfig gasStationsConfig = sdkConfig.getGasStationsConfig();
        final SdkConfig.ParkingConfig parkingConfig = sdkConfig.getParkingConfig();
        final SdkConfig.TrafficTilesConfig trafficTilesConfig = sdkConfig.getTrafficTilesConfig();
        final SdkConfig.TrafficQualityConfig trafficQualityConfig = sdkConfig.getTrafficQualityConfig();
        final SdkConfig.RoutesConfig routesConfig = sdkConfig.getRoutesConfig();
        final SdkConfig.IncidentsConfig incidentsConfig = sdkConfig.getIncidentsConfig();
        final SdkConfig.LocationSourceConfig locationSourceConfig = sdkConfig.getLocationSourceConfig();
        final SdkConfig.LocationsManagerConfig locationsManagerConfig = sdkConfig.getLocationsManagerConfig();
        final SdkConfig.AnalyticsConfig analyticsConfig = sdkConfig.getAnalyticsConfig();

        // Short-circuit evaluation stops at the first failing section, so later sections are not
        // checked. A single null or invalid section makes the whole config invalid.
        if (!isIndividualConfigValid(camerasConfig) ||
                !isIndividualConfigValid(networkingConfig) ||
                !isIndividualConfigValid(phsConfig) ||
                !isIndividualConfigValid(smartAlertsConfig) ||
                !isIndividualConfigValid(gasStationsConfig) ||
                !isIndividualConfigValid(parkingConfig) ||
                !isIndividualConfigValid(trafficTilesConfig) ||
                !isIndividualConfigValid(trafficQualityConfig) ||
                !isIndividualConfigValid(routesConfig) ||
                !isIndividualConfigValid(incidentsConfig) ||
                !isIndividualConfigValid(locationSourceConfig) ||
                !isIndividualConfigValid(analyticsConfig) ||
                !isIndividualConfigValid(locationsManagerConfig)) {
            return false;
        }

        return true;
    }

    /**
     * Verifies individual config.
     */
    @Override
    public boolean isIndividualConfigValid(final SdkConfig.ISdkConfig config) {
        // The null test comes first, so isValid is only ever called on a real section.
        return null != config && config.isValid();
    }

}
