/*
 * Runs the user account operations: checking whether an e-mail is free, registering, resetting and
 * changing a password, and logging out. Each asynchronous method checks its options and listener
 * first and throws UserManagerException on a problem. It then builds a request through
 * RequestFactory whose Volley callbacks log the outcome and pass a Boolean or a wrapped Error to
 * the listener. Login state lives in ConfigurationAdapter, and registerUser and changePassword
 * check it before sending anything. Registration goes through LoginProcessor, which chains a
 * register request and a device-auth request and stores the resulting device id, token and expiry.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.model.UserCheckResult;
import com.jalteren.sdk.model.XmlEntityBase;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UserManager class provides methods to manage the user's account. These
 * methods use associated option classes to pass authentication data.
 * 
 */
public final class UserManager {

	private final Logger logger = LoggerFactory.getLogger(UserManager.class);

	/**
	 * Holds the active-user flag: isLoggedIn reads it, logOut clears it and LoginProcessor sets it
	 * after a successful registration.
	 */
	private final ConfigurationAdapter configAdapter;

	private final RequestExecutor executor;

	private final RequestFactory requestFactory;

	private final LoginProcessor loginProcessor;

	/**
	 * The processor gets the same executor, factory and adapter as this manager, so the state it
	 * writes during registration is the state that logOut and isLoggedIn work on.
	 */
	UserManager() {
		this.configAdapter = new ConfigurationAdapter();
		this.executor = RequestExecutor.getInstance();
		this.requestFactory = new RequestFactory();
		this.loginProcessor = new LoginProcessor(executor, requestFactory, configAdapter);
	}

	/**
	 * Takes every collaborator ready-made and does no null checks, so the caller must pass a
	 * LoginProcessor built on the same adapter and executor for the login state to stay
	 * consistent.
	 */
	UserManager(ConfigurationAdapter configAdapter,
			RequestExecutor executor, RequestFactory factory, LoginProcessor loginProcessor) {

		this.configAdapter = configAdapter;
		this.executor = executor;
		this.requestFactory = factory;
		this.loginProcessor = loginProcessor;
	}

    /**
     * Log out user
     */
    public final void logOut() {
	// Nothing changes when no user is active. Otherwise the flag is cleared and the token held by
	// the executor's authenticator is reset to null.
	if (configAdapter.hasActiveUser()) {
	    logger.debug("Log out user.");
	    configAdapter.clearActiveUser();
	    executor.getAuthenticator().setAuthToken(null);
	} else {
	    logger.debug("Can't log out user. User is not logged in.");
	}
    }

    /**
     * Is user logged in?
     * 
     * @return true if user is logged in, false otherwise.
     */
    public final boolean isLoggedIn() {
		return configAdapter.hasActiveUser();
	}

    /**
     * Checks if username (email address) is available
     * 
     * @param options
     *            User check options. Can't be null.
     * @param listener
     *            Result callback, can't be null.
     */
    public final ICancellable isUserAvailable(
	    IsUserAvailableOptions options,
	    final ILoginOperationResponseListener listener) {

	// The options check runs before the listener check, and both throw synchronously before any
	// request exists, so the listener is never called for these errors.
	if (options == null)
	    throw JalterenException.getOptionsRequiredException().as(
		    UserManagerException.class);
	if (listener == null)
	    throw JalterenException.getCallbackRequiredException().as(
		    UserManagerException.class);

	this.logger.debug("Check if user exists: {}.", options);
	// Returns whatever execute() yields for the built request, which the caller can use to cancel
	// the check.
	return this.requestFactory.createUserCheckRequest(options.getEmail(),
		new Response.Listener<UserCheckResult>() {

		    @Override
		    public final void onResponse(UserCheckResult data) {
			UserManager.this.logger.debug(
				"User check completed. User exists: {}.",
				data.isUserExists());
			UserManager.this.logger.trace("Result: {}", data);
			// The e-mail is available when no user has it.
			listener.onResult(!data.isUserExists());
		    }

		}, new Response.ErrorListener() {

		    @Override
		    public final void onErrorResponse(VolleyError error) {
			UserManager.this.logger.debug(
				"User check failed: {}", error.getMessage());
			// The Volley error is wrapped in an Error before reaching the listener; the other
			// operations here report failures the same way.
			listener.onError(new Error(error));
		    }

		}).execute();
    }

    /**
     * Register new user
     * 
     * @param options
     *            User registration parameters
     * @param listener
     *            Login result callback
     */
    public final ICancellable registerUser(RegisterUserOptions options,
	    final ILoginOperationResponseListener listener) {

		if (options == null)
			throw JalterenException.getOptionsRequiredException().as(UserManagerException.class);
		if (listener == null)
			throw JalterenException.getCallbackRequiredException().as(UserManagerException.class);

		// The login check comes after the argument checks, so a call with null options throws the
		// options error even when a user is logged in.
		if (this.isLoggedIn()) {
			throw new UserManagerException(UserManagerException.USER_LOGGED_IN);
		}

		logger.debug("Starting user registration: {}", options);
		// The shared processor acts only as a factory here: each call gets a new LoginProcessor,
		// and cancelling it affects only this registration.
		return loginProcessor.process(listener, options.getEmail(), options.getPassword());
	}

    /**
     * Recover password for a give email.
     * 
     * @param options
     *            Password reset options
     * @param listener
     *            Password reset callback
     */
    public final ICancellable resetPassword(ResetPasswordOptions options,
	    final ILoginOperationResponseListener listener) {

	if (options == null)
	    throw JalterenException.getOptionsRequiredException().as(
		    UserManagerException.class);
	if (listener == null)
	    throw JalterenException.getCallbackRequiredException().as(
		    UserManagerException.class);

	this.logger.debug("Reseting password: {}.", options);
	// Any successful response is reported as true; the XmlEntityBase body is not read.
	return this.requestFactory.createUserResetPasswordRequest(
		options.getEmail(), new Response.Listener<XmlEntityBase>() {

		    @Override
		    public final void onResponse(XmlEntityBase data) {
			UserManager.this.logger
				.debug("User password reset succesfully.");
			listener.onResult(true);
		    }

		}, new Response.ErrorListener() {

		    @Override
		    public final void onErrorResponse(VolleyError error) {
			UserManager.this.logger.error(
				"Failed to reset password: {}.",
				error.getMessage());
			listener.onError(new Error(error));
		    }

		}).execute();
    }

    /**
     * Change user password. Requires the user to be logged in.
     * 
     * @param options
     *            Password update parameters
     * @param listener
     *            Password change callback
     */
    public final ICancellable changePassword(ChangePasswordOptions options,
	    final ILoginOperationResponseListener listener) {

	if (options == null)
	    throw JalterenException.getOptionsRequiredException().as(
		    UserManagerException.class);
	if (listener == null)
	    throw JalterenException.getCallbackRequiredException().as(
		    UserManagerException.class);

	// A password change needs an active user; when there is none this throws USER_NOT_LOGGED_IN
	// (2005) and sends nothing.
	if (!this.isLoggedIn()) {
	    throw new UserManagerException(
		    UserManagerException.USER_NOT_LOGGED_IN);
	}

	this.logger.debug("Changing user password: {}.", options);
	// Only the old and new passwords go into the request; no e-mail is passed.
	return this.requestFactory.createUserChangePasswordRequest(
		options.getOldPassword(), options.getNewPassword(),
		new Response.Listener<XmlEntityBase>() {

		    @Override
		    public final void onResponse(XmlEntityBase data) {
			UserManager.this.logger
				.debug("User password changed successfully.");
			listener.onResult(true);
		    }

		}, new Response.ErrorListener() {

		    @Override
		    public final void onErrorResponse(VolleyError error) {
			UserManager.this.logger.error(
				"Failed to change user password: {}",
				error.getMessage());
			listener.onError(new Error(error));
		    }

		}).execute();
    }

	/**
	 * Has two roles. The instance held by UserManager has no listener and only creates per-call
	 * instances. Each of those holds one listener plus handles to its in-flight register and auth
	 * requests, which cancel uses.
	 */
	static class LoginProcessor implements ICancellable {
		private final Logger logger = LoggerFactory.getLogger(LoginProcessor.class);

		RequestExecutor executor;
		RequestFactory requestFactory;
		ConfigurationAdapter configAdapter;
		ILoginOperationResponseListener listener;
		ICancellable registerRequest;
		ICancellable authRequest;

		public LoginProcessor(RequestExecutor executor, RequestFactory factory, ConfigurationAdapter configAdapter) {
			this.executor = executor;
			this.requestFactory = factory;
			this.configAdapter = configAdapter;
		}

		LoginProcessor(RequestExecutor executor, RequestFactory factory, ConfigurationAdapter configAdapter, ILoginOperationResponseListener listener) {
			this(executor, factory, configAdapter);
			this.listener = listener;
		}

		public LoginProcessor process(ILoginOperationResponseListener listener, String email, String password) {
			// Copies the executor, factory and adapter into the new instance, so every
			// registration writes to the same configuration.
			LoginProcessor processor = new LoginProcessor(executor, requestFactory, configAdapter, listener);
			processor.process(email, password);
			return processor;
		}

		/**
		 * Stores the handle returned by execute() so that a cancel during registration can stop
		 * this request.
		 */
		public final void process(final String email, String password) {
			logger.debug("Starting user registration - email.");
			this.registerRequest = requestFactory.createUserRegisterRequest(email, password, new Response.Listener<DeviceRegister>() {

				@Override
				public final void onResponse(DeviceRegister registerResult) {

					logger.debug("Registration complete for user {}.", email);
					logger.trace("Registration response: {}.", registerResult);

					// The active-user flag is set here, before authentication starts, so
					// isLoggedIn returns true from this point whatever the auth step later
					// reports.
					configAdapter.saveDeviceId(registerResult.getDeviceId());
					configAdapter.setHasActiveUser(true);

					// The auth step starts only from a successful registration response, so the
					// two requests always run in sequence.
					auth();
				}

			}, new Response.ErrorListener() {

				@Override
				public final void onErrorResponse(VolleyError error) {
					// A registration failure goes straight to the listener, and authentication
					// never starts.
					listener.onError(new Error(error));
				}

			}).execute();
		}

		private void auth() {
			logger.debug("Starting authenication.");
			// Clearing the register handle means that a cancel from now on touches only the auth
			// request.
			this.registerRequest = null;

			// The auth request is built without the e-mail or password; only the callbacks are
			// passed in.
			this.authRequest = this.requestFactory.createDeviceAuthRequest(new Response.Listener<DeviceAuth>() {

				@Override
				public final void onResponse(DeviceAuth response) {
					logger.debug("Authentication complete.");
					logger.trace("Authentication response: {}", response);

					// An expired response is reported as an error carrying an empty VolleyError,
					// and neither the endpoints nor the token are stored.
					if (response.isExpired()) {
						listener.onError(new Error(new VolleyError()));
						return;
					}
					// The endpoints are parsed before they are stored in preferences.
					response.getEntity().parseEndPointsFromServer();
					response.getEntity().storeEndPointsInUserPreferences();
					// The expiry and token are saved through the adapter, and then the whole
					// response is handed to the authenticator.
					configAdapter.setAuthTokenExpirationTime(response.getEntity().getTokenExpirationUtcString());
					configAdapter.setAuthToken(response.getEntity().getToken());

					executor.getAuthenticator().setAuthToken(response);

					// The listener hears true only after every value above has been stored.
					listener.onResult(true);
				}

			}, new Response.ErrorListener() {

				@Override
				public final void onErrorResponse(VolleyError error) {
					logger.error("Authentication failed: {}", error.getMessage());
					listener.onError(new Error(error));
				}

			}).execute();
		}

		@Override
		public void cancel() {
			// Either handle may be null: both are null on the factory instance or before process
			// runs, and registerRequest is null once auth has started.
			if (this.registerRequest != null) {
				logger.debug("Registration cancelled.");
				registerRequest.cancel();
			}

			if (this.authRequest != null) {
				logger.debug("Authentication cancelled.");
				authRequest.cancel();
			}
		}
	}

    /**
     * Available errors for UserManager class
     */
    public static final class UserManagerException extends JalterenException {
		/**
		 * The error codes run from BASE_ERROR_CODE upward: 2000 is an invalid e-mail format, and
		 * 2005 means no user is logged in.
		 */
		private static final long serialVersionUID = 1L;

		// base error code
		private static final int BASE_ERROR_CODE = 2000;
	
		// errors
		public static final int INVALID_EMAIL_FORMAT = BASE_ERROR_CODE; // 2000
		public static final int INVALID_EMAIL = BASE_ERROR_CODE + 1; // 2001
		public static final int INVALID_PASSWORD = BASE_ERROR_CODE + 2; // 2002
		public static final int INVALID_NEW_PASSWORD = BASE_ERROR_CODE + 3; // 2003
		public static final int USER_LOGGED_IN = BASE_ERROR_CODE + 4; // 2004
		public static final int USER_NOT_LOGGED_IN = BASE_ERROR_CODE + 5; // 2005
	
		/**
		 * Registers the message for each code in the map shared through JalterenException, where the
		 * error messages are looked up by code.
		 */
		static
		{
		    // Runs when the class is initialised and fills errorMap, which is inherited from
		    // JalterenException, so a UserManagerException built from a code alone can find its
		    // message.
		    errorMap.put(INVALID_EMAIL_FORMAT, "Format of the email is invalid.");
		    errorMap.put(INVALID_EMAIL, "Email can't be null.");
		    errorMap.put(INVALID_PASSWORD, "Invalid password parameter.");
		    errorMap.put(INVALID_NEW_PASSWORD, "Invalid new password parameter.");
		    errorMap.put(USER_LOGGED_IN, "User already signed in, please log out.");
		    errorMap.put(USER_NOT_LOGGED_IN, "User is not logged in. Sign in first.");
		}
	
	
		/**
		 * Builds the exception from a code alone, leaving the message to JalterenException.
		 */
		UserManagerException(int errorCode) {
		    super(errorCode);
		}
	
		UserManagerException(String errorMessage, int errorCode) {
		    super(errorMessage, errorCode);
		}
	}

    /**
     * Generic email based options
     */
    private static abstract class EmailOptions {
	/**
	 * Checked only in setEmail, which the constructor calls, so every instance holds a non-empty
	 * e-mail that StringUtils.isValidEmail accepted.
	 */
	private String email;

	public EmailOptions(String email) {
	    this.setEmail(email);
	}

	final String getEmail() {
	    return this.email;
	}

	public EmailOptions setEmail(String email) {

	    // TextUtils.isEmpty is true for null and for "", so both give INVALID_EMAIL (2001). A
	    // non-empty string that fails the format check gives INVALID_EMAIL_FORMAT (2000).
	    if (TextUtils.isEmpty(email)) {
		throw new UserManagerException(
			UserManagerException.INVALID_EMAIL);
	    }

	    if (!StringUtils.isValidEmail(email)) {
		throw new UserManagerException(
			UserManagerException.INVALID_EMAIL_FORMAT);
	    }

	    this.email = email;
	    return this;
	}
    }

    /**
     * User credentials based options
     */
    public static class RegisterUserOptions extends EmailOptions {
	private String password;

	public RegisterUserOptions(String email, String password) {
	    super(email);

	    this.setPassword(password);
	}

	/**
	 * Overrides only to narrow the return type for chaining; the validation is the inherited one.
	 */
	@Override
	public final RegisterUserOptions setEmail(String email) {
	    super.setEmail(email);
	    return this;
	}

	final String getPassword() {
	    return this.password;
	}

	public final RegisterUserOptions setPassword(String password) {

	    // A password is only checked for being non-null and non-empty; there are no length or
	    // content rules.
	    if (TextUtils.isEmpty(password)) {
		throw new UserManagerException(
			UserManagerException.INVALID_PASSWORD);
	    }

	    this.password = password;
	    return this;
	}

	/**
	 * The e-mail is printed as is, but the password is never included.
	 */
	@Override
	public final String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(getClass().getSimpleName());
	    sb.append(" = {");
	    sb.append("email: ");
	    sb.append(this.getEmail());
	    sb.append(", password: ");
	    // the password is masked, this text ends up in logs
	    sb.append("***");
	    sb.append("}");
	    return sb.toString();
	}
    }

    /**
     * Options for user check operation
     */
    public static final class IsUserAvailableOptions extends EmailOptions {

	public IsUserAvailableOptions(String email) {
	    super(email);
	}

	@Override
	public final IsUserAvailableOptions setEmail(String email) {
	    super.setEmail(email);
	    return this;
	}

	@Override
	public final String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(getClass().getSimpleName());
	    sb.append(" = {");
	    sb.append("email: ");
	    sb.append(this.getEmail());
	    sb.append("}");
	    return sb.toString();
	}
    }

    /**
     * Options for password reset operation
     */
    public static final class ResetPasswordOptions extends EmailOptions {

	public ResetPasswordOptions(String email) {
	    super(email);
	}

	@Override
	public final ResetPasswordOptions setEmail(String email) {
	    super.setEmail(email);
	    return this;
	}

	@Override
	public final String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(getClass().getSimpleName());
	    sb.append(" = {");
	    sb.append("email: ");
	    sb.append(this.getEmail());
	    sb.append("}");
	    return sb.toString();
	}
    }

    /**
     * Options for password change operation.
     */
    public static final class ChangePasswordOptions {
	private String oldPassword;
	private String newPassword;

	/**
	 * The new password is checked before the old one, so when both are empty the error is
	 * INVALID_NEW_PASSWORD (2003), not INVALID_PASSWORD (2002).
	 */
	public ChangePasswordOptions(String oldPassword, String newPassword) {
	    this.setNewPassword(newPassword);
	    this.setOldPassword(oldPassword);
	}

	final String getOldPassword() {
	    return this.oldPassword;
	}

	public final ChangePasswordOptions setOldPassword(String oldPassword) {
	    if (TextUtils.isEmpty(oldPassword)) {
		throw new UserManagerException(
			UserManagerException.INVALID_PASSWORD);
	    }

	    this.oldPassword = oldPassword;
	    return this;
	}

	final String getNewPassword() {
	    return this.newPassword;
	}

	public final ChangePasswordOptions setNewPassword(String newPassword) {

	    if (TextUtils.isEmpty(newPassword)) {
		throw new UserManagerException(
			UserManagerException.INVALID_NEW_PASSWORD);
	    }

	    this.newPassword = newPassword;
	    return this;
	}

	@Override
	public final String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(getClass().getSimpleName());
	    sb.append(" = {");
	    // passwords are masked, this text ends up in logs
	    sb.append("oldPassword: ");
	    sb.append("***");
	    sb.append(", newPassword: ");
	    sb.append("***");
	    sb.append("}");
	    return sb.toString();
	}
    }

    /**
     * Fixes the result type to Boolean. Every success path here passes true, except
     * isUserAvailable, which passes whether the e-mail is free.
     */
    public static interface ILoginOperationResponseListener extends
	    IDataResponseListener<Boolean> {
    }
}
