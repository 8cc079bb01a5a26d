package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ServiceAvailability;
import com.jalteren.sdk.transport.RequestFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that can be used to retrieve current service availability status for different Data Provider services.
 *
 */
public class ServiceAvailabilityManager {
	/**
	 * Error codes for this manager start at 17000, and INVALID_GEOPOINT reuses that base value.
	 */
	public static final class ServiceAvailabilityManagerException extends JalterenException {
		private static final long serialVersionUID = 1L;
		private static final int BASE_ERROR_CODE = 17000;
		
		public static final int INVALID_GEOPOINT = BASE_ERROR_CODE;
		
		static {
			// Registers the message in the shared errorMap when the class is first loaded.
			errorMap.append (INVALID_GEOPOINT, "Invalid geopoint value.");
		}

		ServiceAvailabilityManagerException (int errorCode) {
			super(errorCode);
		}

		ServiceAvailabilityManagerException (String errorMessage, int errorCode) {
			super(errorMessage, errorCode);
		}

	}
    private final Logger logger = LoggerFactory.getLogger(ServiceAvailabilityManager.class);
    private final RequestFactory requestFactory;

    /**
     * A class containing options for service availability requests.
     *
     */
    public static final class ServiceAvailabilityOptions {
        private GeoPoint location;

        /**
    	 * Constructor of a {@link ServiceAvailabilityOptions} object.
    	 * 
    	 * @param location The GeoPoint to check service availability for.
    	 * 
    	 * @throws ServiceAvailabilityManagerException if set location is invalid.
    	 */
        public ServiceAvailabilityOptions (GeoPoint location) {
            setLocation(location);
        }
        
        /**
         * Sets a new {@link GeoPoint}.
         * 
         * @param location The GeoPoint to check service availability for.
         * 
         * @return The current {@link ServiceAvailabilityOptions} instance.
         * 
         * @throws ServiceAvailabilityManagerException if set location is invalid.
         */
        public final ServiceAvailabilityOptions setLocation (GeoPoint location) {
        	// Validation lives in the setter, so the constructor throws as well. An options object
        	// never holds a location that fails GeoPoint.isValid.
        	if (!GeoPoint.isValid(location)) {
                throw new ServiceAvailabilityManagerException(ServiceAvailabilityManagerException.INVALID_GEOPOINT);
            }
            this.location = location;
            return this;
        }

        /**
         * Gets a {@link GeoPoint} to check service availability for.
         * 
         * @return The location to check service availability for.
         */
        final GeoPoint getLocation () {
            return this.location;
        }
        
    	/**
    	 * Returns a log-friendly String representation of Service Availability options.
    	 *
    	 * @return Service Availability options as String.
    	 */
        @Override
        public final String toString () {
            StringBuilder builder = new StringBuilder();

            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");

            builder.append("location : \"");
            builder.append(getLocation());
            builder.append("\"");

            builder.append("}");

            return builder.toString();
        }

    }

    /*package*/ ServiceAvailabilityManager () {
        // Builds its own RequestFactory. The other constructor accepts one from the caller.
        this(new RequestFactory());
    }

    /*package*/ ServiceAvailabilityManager (RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    /**
     * An interface definition for a callback used when getting {@link ServiceAvailability}.
     * 
     *
     */
    public interface IServiceAvailabilityResponseListener extends IDataResponseListener<ServiceAvailability> {
    }
    
    /**
     * A method used to retrieve {@link ServiceAvailability} for all Data Providers including Map data.
     * 
     * @param options A {@link ServiceAvailabilityOptions} containing options for getting service availability of different Data Providers.
     * @param listener A {@link IServiceAvailabilityResponseListener} that will be used to pass the result or errors.
     * 
     * @return {@link ICancellable} object that can be used to cancel an asynchronous operation in progress.
     * 
     * @throws ServiceAvailabilityManagerException if the specified {@link ServiceAvailabilityOptions} do not have required options set or wrong options configured. 
     * @throws ServiceAvailabilityManagerException if {@link IServiceAvailabilityResponseListener} is not specified.
     */
    public final ICancellable getServiceAvailability (final ServiceAvailabilityOptions options, final IServiceAvailabilityResponseListener listener) {
        // Both arguments are checked before any request is built, so nothing is sent when either
        // is missing.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(ServiceAvailabilityManagerException.class);
        }

        if (listener == null) {
        	throw JalterenException.getCallbackRequiredException().as(ServiceAvailabilityManagerException.class);
        }
        
        logger.debug("Get service availability: {}.", options);
        
        // Returns the handle from execute() so the caller can cancel the request in progress.
        return requestFactory.createServiceAvailabilityRequest(options.getLocation(), new Response.Listener<ServiceAvailability>() {
            @Override
            public void onResponse (ServiceAvailability response) {
                logger.trace("Response: {}.", response);
                listener.onResult(response);
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                // Volley errors reach the caller wrapped in a new Error.
                listener.onError(new Error(error));
            }
        }).execute();
    }

}
