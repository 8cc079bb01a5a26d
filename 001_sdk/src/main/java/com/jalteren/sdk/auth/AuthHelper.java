package com.jalteren.sdk.auth;

import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.ConfigurationAdapter;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds SHA-1 request tokens from pipe-joined fields and maps server types to their configuration
 * names.
 */
public class AuthHelper {

    private static final Logger logger = LoggerFactory
            .getLogger(AuthHelper.class);
    private static final ConfigurationAdapter configAdapter = new ConfigurationAdapter();


    /**
     * Types missing from this map, such as BASE_URL, REGISTER and AUTHENTICATE, resolve to null.
     */
    private static HashMap<ServerType, String> serverTypeStringMap = new HashMap<ServerType, String>();

    static {
        serverTypeStringMap.put(ServerType.MOBILE, "Mobile");
        serverTypeStringMap.put(ServerType.TTS, "TTS");
        serverTypeStringMap.put(ServerType.ANALYTICS, "Analytics");
        serverTypeStringMap.put(ServerType.CAMERAS, "Cameras");
        serverTypeStringMap.put(ServerType.COMPOSITE_TILES, "CompositeTiles");
        serverTypeStringMap.put(ServerType.DUST, "DustMosi");
        serverTypeStringMap.put(ServerType.FUEL, "Fuel");
        serverTypeStringMap.put(ServerType.INCIDENTS, "IncidentMosi");
        serverTypeStringMap.put(ServerType.PARKING, "Parking");
        serverTypeStringMap.put(ServerType.SETTINGS, "Settings");
        serverTypeStringMap.put(ServerType.TRAFFIC_STATE, "TrafficState");
        serverTypeStringMap.put(ServerType.TRAVEL_DATA, "TravelData");
        serverTypeStringMap.put(ServerType.ROUTING, "RoutingMosi");
        serverTypeStringMap.put(ServerType.TRIP_LIBRARY, "TripLibrary");
        serverTypeStringMap.put(ServerType.SERVICES, "Services");
    }

    // Generate token for our auth server
    public static String getTokenForDeviceRegister(String serial, String appver, String vendorIdentifier, String deviceModel, String systemVersion, String vendorToken) {
        // The field order and the '|' separator are part of the token, so changing either changes
        // the hash. A null argument is formatted as the text "null".
        String token = String.format("%s|%s|%s|%s|%s|%s", vendorIdentifier, serial, appver, deviceModel, systemVersion, vendorToken);
        logger.debug("Building register token.");
        // The whole joined string is lowercased before hashing, vendor token included, so inputs
        // differing only in case give the same token. The root locale's rules apply, so the device's
        // locale (e.g. Turkish, where I lowercases to a dotless i) does not change the token.
        token = getSha1String(token.toLowerCase(Locale.ROOT));
        return token;
    }

    public static String getTokenForDeviceRegisterEmail(String serial, String defaultLocale, String email, String password) {
        // Ten fields in a fixed order: vendor id, serial, app version, model, system version,
        // email, device name, locale, password, vendor token.
        String token = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", configAdapter.getVendorId(), serial, configAdapter.getAppVersion(), configAdapter.getDeviceModel(), configAdapter.getSystemVersion(), email, configAdapter.getDeviceName(), defaultLocale, password, configAdapter.getVendorToken());
        logger.debug("Building register-email token.");
        token = getSha1String(token.toLowerCase(Locale.ROOT));
        return token;
    }

    public static String getTokenForResetPassword(String email) {
        String token = String.format("%s|%s|%s", configAdapter.getVendorId(), email, configAdapter.getVendorToken());
        logger.debug("Building auth token.");
        token = getSha1String(token.toLowerCase(Locale.ROOT));
        return token;
    }

    private static String getSha1String(String stringToEncode) {
        String hashCode = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] messageDigest = md.digest(stringToEncode.getBytes("UTF-8"));
            // Signum 1 reads the digest as unsigned, so no minus sign appears. toString(16) drops
            // leading zeros; a digest starting with byte 0x0a gives 39 hex chars, which the loop
            // pads back to 40.
            BigInteger number = new BigInteger(1, messageDigest);
            hashCode = number.toString(16);

            // Zero pad to the full 40 hex chars.
            while (hashCode.length() < 40) {
                hashCode = "0" + hashCode;
            }
        } catch (NoSuchAlgorithmException nsae) {
            logger.error(nsae.getMessage());
            // Callers receive a null token when hashing fails.
            return null;
        } catch (UnsupportedEncodingException uee) {
            logger.error(uee.getMessage());
            return null;
        }
        return hashCode;
    }

    /**
     * Gets the server configuration string for request prep needs
     *
     * @param type the type to convert to configuration string
     * @return the configuration string or null if the type was not found
     */
    public static String resolveServerStringFromType(ServerType type) {
        return serverTypeStringMap.get(type);
    }
}
