/*
 * Checks UserManager's account calls against the stub back end: availability, registration,
 * password change and reset, log-out, and the errors these give. Most calls answer through an
 * ILoginOperationResponseListener, which ask and askError wrap to block for a Boolean or an Error.
 * Calls depend on login state, which a successful registerUser sets and logOut clears. So
 * registration must come before changePassword, and a second registration while logged in is
 * refused. A last test checks that AuthHelper builds the registration token the same way whatever
 * the default locale.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.UserManager.ChangePasswordOptions;
import com.jalteren.sdk.UserManager.ILoginOperationResponseListener;
import com.jalteren.sdk.UserManager.IsUserAvailableOptions;
import com.jalteren.sdk.UserManager.RegisterUserOptions;
import com.jalteren.sdk.UserManager.ResetPasswordOptions;
import com.jalteren.sdk.UserManager.UserManagerException;
import com.jalteren.sdk.auth.AuthHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * The user's account through the UserManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends SdkTest {
    /**
     * The one address every test registers; each test needs it to be unregistered when the test
     * starts.
     */
    private static final String EMAIL = "ann@example.com";

    private UserManager users;

    @Before
    public void setUp() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        this.users = JalterenCore.getUserManager();
    }

    @Test
    public void registersChecksChangesAndResetsAndLogsOut() throws Exception {
        // The e-mail is available until a user registers with it.
        assertTrue(ask(l -> this.users.isUserAvailable(new IsUserAvailableOptions(EMAIL), l)));
        assertTrue(ask(l -> this.users.registerUser(new RegisterUserOptions(EMAIL, "secret1"), l)));
        // A successful registration also logs the user in.
        assertTrue(this.users.isLoggedIn());
        assertFalse(ask(l -> this.users.isUserAvailable(new IsUserAvailableOptions(EMAIL), l)));
        // changePassword needs that login; the new password, secret2, is the one used below to
        // sign in again.
        assertTrue(ask(l -> this.users.changePassword(new ChangePasswordOptions("secret1", "secret2"), l)));
        assertTrue(ask(l -> this.users.resetPassword(new ResetPasswordOptions(EMAIL), l)));

        this.users.logOut();
        assertFalse(this.users.isLoggedIn());
        // Signed in again on the device with the new password.
        assertTrue(ask(l -> this.users.registerUser(new RegisterUserOptions(EMAIL, "secret2"), l)));
    }

    @Test
    public void refusesBadOptionsAndCallsOutOfTurn() throws Exception {
        ILoginOperationResponseListener listener = new Reply<Boolean>().listener(ILoginOperationResponseListener.class);
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.users.isUserAvailable(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.users.resetPassword(new ResetPasswordOptions(EMAIL), null));
        // An empty e-mail gives INVALID_EMAIL, while one with no @ gives INVALID_EMAIL_FORMAT.
        assertErrorCode(UserManagerException.INVALID_EMAIL, () -> new IsUserAvailableOptions(""));
        assertErrorCode(UserManagerException.INVALID_EMAIL_FORMAT, () -> new ResetPasswordOptions("ann.example.com"));
        assertErrorCode(UserManagerException.INVALID_PASSWORD, () -> new RegisterUserOptions(EMAIL, null));
        // With both passwords empty the new password is reported, but with only the old one empty
        // the old one is, so the new password is checked first.
        assertErrorCode(UserManagerException.INVALID_NEW_PASSWORD, () -> new ChangePasswordOptions("", ""));
        assertErrorCode(UserManagerException.INVALID_PASSWORD, () -> new ChangePasswordOptions("", "new"));
        // Before registration no user is logged in, so changePassword throws instead of answering
        // through the listener.
        assertErrorCode(UserManagerException.USER_NOT_LOGGED_IN,
                () -> this.users.changePassword(new ChangePasswordOptions("a", "b"), listener));

        assertTrue(ask(l -> this.users.registerUser(new RegisterUserOptions(EMAIL, "secret1"), l)));
        assertErrorCode(UserManagerException.USER_LOGGED_IN,
                () -> this.users.registerUser(new RegisterUserOptions(EMAIL, "secret1"), listener));
    }

    @Test
    public void passesServerErrorsToTheListener() throws Exception {
        // resetPassword for an address no user has gives server error id 10.
        Error unknown = askError(l -> this.users.resetPassword(new ResetPasswordOptions(EMAIL), l));
        assertEquals(Error.Type.SERVER_ERROR, unknown.getErrorType());
        assertEquals(10, unknown.getErrorId());

        assertTrue(ask(l -> this.users.registerUser(new RegisterUserOptions(EMAIL, "secret1"), l)));
        // A wrong current password gives error 8; registering the existing e-mail with a wrong
        // password gives 8 too and leaves the user logged out.
        assertEquals(8, askError(l -> this.users.changePassword(new ChangePasswordOptions("wrong", "x"), l)).getErrorId());
        this.users.logOut();
        assertEquals(8, askError(l -> this.users.registerUser(new RegisterUserOptions(EMAIL, "wrong"), l)).getErrorId());
        assertFalse(this.users.isLoggedIn());
    }

    @Test
    public void signsTheRegistrationAlikeInATurkishLocale() {
        // The e-mail holds a capital I, which the Turkish locale lower-cases to a dotless ı; the
        // token must not change with the default locale.
        String token = AuthHelper.getTokenForDeviceRegisterEmail("serial", "en", "IAN@EXAMPLE.COM", "SECRET");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(token, AuthHelper.getTokenForDeviceRegisterEmail("serial", "en", "IAN@EXAMPLE.COM", "SECRET"));
        } finally {
            // Restores the default locale so that later tests in the same JVM do not run under
            // Turkish.
            Locale.setDefault(locale);
        }
    }

    /**
     * Runs the call with a fresh listener and blocks for its Boolean answer.
     */
    private static Boolean ask(java.util.function.Consumer<ILoginOperationResponseListener> call) throws InterruptedException {
        Reply<Boolean> reply = new Reply<>();
        call.accept(reply.listener(ILoginOperationResponseListener.class));
        return reply.await();
    }

    /**
     * Like ask, but blocks for the Error passed to the listener instead.
     */
    private static Error askError(java.util.function.Consumer<ILoginOperationResponseListener> call) throws InterruptedException {
        Reply<Boolean> reply = new Reply<>();
        call.accept(reply.listener(ILoginOperationResponseListener.class));
        return reply.awaitError();
    }
}
