package com.jalteren.sdk;

/**
 * Exception used by configuration logic
 */

public final class JalterenConfigException extends JalterenException {
	private static final long serialVersionUID = 1L;

	// base error codes for JalterenConfigException
	private static final int BASE_ERROR_CODE = 12000;
	
	/**
	 * Jalteren SDK is not initialized.
	 */
    public static final int SDK_NOT_INITIALIZED = BASE_ERROR_CODE + 0;
	
	/**
	 * Jalteren configuration file is not valid.
	 */
	public static final int INVALID_CONFIG_FILE = BASE_ERROR_CODE + 1;

    /**
	 * Filename for the configuration file is invalid.
     */
	public static final int INVALID_CONFIG_FILE_NAME = BASE_ERROR_CODE + 2;

    /**
	 * Application context is not a valid context
     */
	public static final int INVALID_CONTEXT =  BASE_ERROR_CODE + 3;

	static {
		// The messages are placed in errorMap when this class is initialized, and only then.
		errorMap.put(SDK_NOT_INITIALIZED, "Jalteren SDK is not initialized.");
		errorMap.put(INVALID_CONFIG_FILE, "Jalteren configuration file is not valid.");
		errorMap.put(INVALID_CONFIG_FILE_NAME, "Config file name is null or empty");
		errorMap.put(INVALID_CONTEXT, "Context provided is null");
	}


	/**
	 * Constructs a new JalterenConfigException with an optional message as well as an error code.
	 * @param detailMessage description of the exception details.
	 * @param errorCode optional error code.
	 */
	public JalterenConfigException(String detailMessage, int errorCode) {
		super(detailMessage, errorCode);
	}

	public JalterenConfigException(int errorCode) {
		super(errorCode);
	}
}
