package com.jalteren.sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that helps to resolve Address to Location and vice
 * versa. Public calls are asynchronous and executed on a background task;
 * results are delivered through the callback.
 */
public class AddressLocator {
    private final static Logger logger = LoggerFactory.getLogger(AddressLocator.class);
    private static final String SERVICE_NOT_AVAILABLE_EXCEPTION_MSG = "Service not Available"; //$NON-NLS-1$
    private Geocoder geocoder;
	// Callback function to get locations list/ no location found
    protected AddressLocatorListCallback addressLocatorListCallback;
    private AddressLocatorResults addressLocatorResults;

    /**
     * constructor, get reference to geocoder service
     *
     * @param context app's context
     * @param callback callback interface
     */
    public AddressLocator(Context context, AddressLocatorListCallback callback) {
        // The locale is fixed when the locator is built, so later locale changes are not picked
        // up.
        geocoder = new Geocoder(context, Locale.getDefault());
        addressLocatorListCallback = callback;
    }

    /**
     * returns single best location for given address.asynchronous.
     *
     * @param address search string
     */
    public void getLocation(String address) {
        getLocations(address, 1);
    }

    /**
     * returns list of locations for given address.asynchronous
     *
     * @param address search string
     * @param limit maximum size of results
     */
    public void getLocations(String address, int limit) {
    	// A null address is reported at once on the calling thread, without starting a task. With
    	// no callback, nothing happens.
    	if(address == null) {
    		if(addressLocatorListCallback != null) {
    			addressLocatorListCallback.onNoAddressFound();
    		}
    		
    	} else {
    		new GeocoderAsyncTask().execute(address, limit);
    	}
    }

    /**
     * returns address for given location.asynchronous
     *
     * @param location location class to resolve address
     */
    public void getAddress(Location location) {
    	// Same as getLocations: a null location is reported synchronously as no address found.
    	if(location == null) {
    		if(addressLocatorListCallback != null) {
    			addressLocatorListCallback.onNoAddressFound();
    		}
    		
    	} else {
    		new GeocoderAsyncTask().execute(location);
    	}
    }

    /**
     * returns address for given location.asynchronous
     * 
     * @param latitude latitude value
     * @param longitude longitude value
     */
    public void getAddress(float latitude, float longitude) {
    	new GeocoderAsyncTask().execute(latitude, longitude);
    }

    // returns best address list for string address lookup asynchronously
    private class GeocoderAsyncTask extends
            AsyncTask<Object, Void, AddressLocatorResults> {
    	
        // Task to create list of addresses
        @Override
        protected AddressLocatorResults doInBackground(Object... objects) {
            Object param = null;
            
            if(objects != null) {
            	param = objects[0];
            }
            
            Address address = null;
            AddressLocatorResults results = new AddressLocatorResults();

            try {
	        	if (param instanceof String) {
	            	// The limit was boxed to Integer by getLocations, so objects[1] is cast back
	            	// here. The string path returns early and skips the single-address list built
	            	// below.
	            	results.addressList = getLocationAddressFromString((String) param, (Integer) objects[1]);
	            	results.status = AddressLocatorStatusCode.OK;
	            	addressLocatorResults = results;
	            	return results;
	            	
	            } else if (param instanceof Location) {
	            	address = getAddressFromLocation((Location) param);
	            	addressLocatorResults = results;
	            
	            } else if (param instanceof Float) {
	            	// getAddress(float, float) passes two boxed Floats, which unbox and widen to
	            	// the double overload.
	            	address = getAddressFromLocation((Float) objects[0], (Float) objects[1]);
	            	addressLocatorResults = results;
	            }
	            
	            // Location and Float lookups give at most one address. An unrecognised argument
	            // falls through to OK with an empty list, which is reported as no address found.
	            results.status = AddressLocatorStatusCode.OK;
	            results.addressList = new ArrayList<Address>(); 
	            
	            if(address != null) {
	            	results.addressList.add(address);
	            }
	            
            } catch(ServiceUnavailableException sue) {
            	results.status = AddressLocatorStatusCode.GEOCODER_ERROR;
            	
            } catch(IOException ioex) {
            	results.status = AddressLocatorStatusCode.NETWORK_ERROR;
            }
            	
            // Reached after either catch. The field holds the results of whichever task wrote it
            // last.
            addressLocatorResults = results;
            return results;
        }

        // initiate callback function with results received
        @Override
        protected void onPostExecute(AddressLocatorResults result) {
            // Without a callback, the results are dropped.
            if(addressLocatorListCallback == null) {
            	return;
            }
            
            if(result == null) {
            	addressLocatorListCallback.onNetworkError();
            	
            } else if(result.status == AddressLocatorStatusCode.OK) {
	            if(result.addressList.isEmpty()) {
	            	addressLocatorListCallback.onNoAddressFound();
	            	
	            } else {
	            	// Addresses are rewritten in place on the main thread just before delivery.
	            	for (Address address : result.addressList) {
	    				fixAddressThoroughfare(address);
	    			}
	            	
		            addressLocatorListCallback.onAddressListFound(result.addressList);
	            }
            
            } else {
		        switch (result.status) {
		        case GEOCODER_ERROR: {
		        	addressLocatorListCallback.onGeocoderError();
		        	break;
		        }
		        	
		        case NETWORK_ERROR: {
		        	addressLocatorListCallback.onNetworkError();
		        	break;
		        }
		        
		        // UNKNOWN_ERROR and any other status are reported as a network error.
		        default: {
		        	addressLocatorListCallback.onNetworkError();
		        	break;
		        }
		        }
            }
        }
    }
    
    /**
     * If the address has no thoroughfare, moves the first address line (with
     * the postal code, if any) to the second line and clears the first one.
     *
     * @param address address instance to fix.
     */
    private void fixAddressThoroughfare(Address address) {
    	if(address != null) {
    		if(address.getThoroughfare() == null) {
	        	String addressLine = address.getAddressLine(0);
	
	    	    String postalCode = address.getPostalCode();
	
	    	    if (postalCode != null) {
	    	    	addressLine = addressLine + " " + address.getPostalCode();
	    	    }
	    	    
	    	    address.setAddressLine(1, addressLine);
	    	    address.setAddressLine(0, ""); //$NON-NLS-1$
	    	}
    	}
    }

    /**
     * returns list of locations for given address.synchronous
     *
     * @param address search string
     * @param limit maximum size of results
     * @throws IOException geocoder input/output failure
     * @throws ServiceUnavailableException geocoder service not available.
     * @return list of Address
     */
    private List<Address> getLocationAddressFromString(String address, int limit) throws ServiceUnavailableException, IOException {
    	List<Address> addressList = new ArrayList<Address>();
    	
        try {
            addressList = geocoder.getFromLocationName(address, limit);
            // The geocoder may answer no match with null instead of an empty list.
            if (addressList == null) {
            	addressList = new ArrayList<Address>();
            }
            
        } catch (IOException ioex) {
            
            // A service failure is told apart from other I/O failures only by this substring in
            // the exception message. Any other IOException is rethrown unchanged and becomes
            // NETWORK_ERROR.
            if ((ioex.getMessage() != null) 
            		&& (ioex.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG))) {
                logger.error("Something wrong with geo locator service!", ioex); //$NON-NLS-1$
                throw new ServiceUnavailableException();
                
            } else {
            	logger.error("Reverse-Geocoding IO Failed", ioex); //$NON-NLS-1$            
            	throw ioex;
            }
            
        } catch (Exception e) {
            logger.error("Reverse-Geocoding Failed", e); //$NON-NLS-1$
        }
        
        return addressList;
    }

    /**
     * Returns Address object for given Location. If not able to resolve
     * address returns null.
     *
     * @param location input.
     * @throws IOException geocoder input/output failure
     * @throws ServiceUnavailableException geocoder service not available.
     * @return Adress set for this location.
     */
    private Address getAddressFromLocation(Location location) throws ServiceUnavailableException, IOException {
    	double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        return getAddressFromLocation(latitude, longitude);
    }
    
    /**
     * Returns Address object for given Location. If not able to resolve
     * address returns null.
     *
     * @param latitude latitude value
     * @param longitude longitude value
     * @throws IOException geocoder input/output failure
     * @throws ServiceUnavailableException geocoder service not available.
     * @return Adress set for this location.
     */
    private Address getAddressFromLocation(double latitude, double longitude) 
    		throws ServiceUnavailableException, IOException {
    	List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
            	Address address = addresses.get(0);
                
                if(address != null) {
                	// The returned address carries the queried coordinates, not the ones the
                	// geocoder matched.
                	address.setLatitude(latitude);
                	address.setLongitude(longitude);
                }
                
                return address;
            }
            
        } catch (IOException e) {
            if ((e.getMessage() != null) && (e.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG))) {
                logger.error("Something wrong with geo locator service!", e); //$NON-NLS-1$
                throw new ServiceUnavailableException();
            }
            
            logger.error("Cannot resolve address. GPS or network is down", e); //$NON-NLS-1$             
            throw e;
            
        } catch (Exception e) {
            logger.error("Failed to get address from location", e); //$NON-NLS-1$
        }
        
        // Null when the geocoder returns no match or an unexpected exception was swallowed.
        return null;
    }

	/**
	 * Checked marker that lets doInBackground map a service failure to GEOCODER_ERROR.
	 */
	private class ServiceUnavailableException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
     * public interface to send results to public callback function
     */
    public interface AddressLocatorListCallback {

        /**
         * Called for GEOCODER_ERROR, when the geocoder reports its service as not available.
         */
        public void onGeocoderError();

        /**
         * new address found
         *
         * @param address location.
         */
        public void onAddressListFound(List<Address> address);

        /**
         * no new address found
         */
        public void onNoAddressFound();
        
        /**
         * Network error.
         */
        public void onNetworkError();
    }

	public static class AddressLocatorResults {		
		public AddressLocatorStatusCode status;
		public List<Address> addressList;
	}
	
	public enum AddressLocatorStatusCode {
		OK,
		GEOCODER_ERROR,
		NETWORK_ERROR,
		/**
		 * Never set by this class. onPostExecute reports it as a network error.
		 */
		UNKNOWN_ERROR
	}
}
