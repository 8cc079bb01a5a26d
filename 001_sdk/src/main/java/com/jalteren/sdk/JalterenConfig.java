/*
 * Holds the vendor id, vendor token and base URL that the SDK needs. Each field carries a
 * PropertyName annotation giving its property key, and loading is done by the inherited
 * loadFromProperties, either from the default properties file or from a named one. The constructor
 * puts in a default base URL first. isValid requires all three values.
 */
package com.jalteren.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Storage for the SDK configuration values.
 */
public class JalterenConfig extends Settings
{
    @PropertyName(name = "vendorToken")
    private String vendorToken;
    @PropertyName(name = "vendorId")
    private String vendorId;
    @PropertyName(name = "baseURL")
    private String baseUrl;

    public String getVendorToken() {
        return vendorToken;
    }

    public void setVendorToken(String vendorToken) {
        this.vendorToken = vendorToken;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The default base URL stays unless loading or setBaseUrl replaces it.
     */
    public JalterenConfig()
    {
        baseUrl = "https://api.traffic-gateway.example/MobileGateway/mobile.ashx";
    }

    /**
     * Load the default config options from the {@linkplain #getDefaultPropertiesFilename() default properties file}.
     * @param context The application context.
     * @return The config options.
     */
    public static JalterenConfig loadDefaultOptions(Context context) {
        // Unlike loadOptions, no check is made on the context here.
        JalterenConfig options = new JalterenConfig();
        options.loadFromProperties(context);

        return options;
    }

    public static JalterenConfig loadOptions(Context context, String filename) throws JalterenException
    {
        // A null context and a null or empty file name are rejected with separate error codes
        // before anything is loaded.
        if (null == context) {
            throw new JalterenConfigException(JalterenConfigException.INVALID_CONTEXT);
        }
        if (TextUtils.isEmpty(filename)) {
            throw new JalterenConfigException(JalterenConfigException.INVALID_CONFIG_FILE_NAME);
        }

        JalterenConfig options = new JalterenConfig();
        options.loadFromProperties(context, filename);

        return options;
    }

    @Override
    public String getDefaultPropertiesFilename() {
        return "inrixconfig.properties";
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty, so any unset value makes the config
        // invalid.
        return !TextUtils.isEmpty(vendorId) && !TextUtils.isEmpty(vendorToken) && !TextUtils.isEmpty(baseUrl);
    }
}
