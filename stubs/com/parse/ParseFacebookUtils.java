// Stand-in for Parse's ParseFacebookUtils (Facebook SDK v3 API; the Facebook sign-in service is not
// reached): "logging in with Facebook" signs the device into the Parse Server as one local account,
// through the real Parse SDK, signing that account up the first time.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.Session;

import java.util.Collection;

public final class ParseFacebookUtils {

    private static final String TAG = "ParseFacebookUtils";

    // The one local account that stands for the Facebook user.
    private static final String USERNAME = "local-facebook-user";
    private static final String PASSWORD = "local-facebook-password";
    private static final String NAME = "Local User";
    private static final String EMAIL = "local.user@example.com";

    private ParseFacebookUtils() {
    }

    public static void initialize(String appId) {
        Log.i(TAG, "initialize: Facebook app " + appId + " is not contacted; logIn uses the local account "
                + USERNAME);
    }

    /**
     * Logs the local account in; if the server does not know it yet, signs it up, so the user the
     * callback gets is new that once. The callback runs on the main thread (Parse posts it there).
     */
    public static void logIn(Collection<String> permissions, Activity activity,
            final LogInCallback callback) {
        Log.i(TAG, "logIn as " + USERNAME + ", permissions " + permissions);
        // Unlike the real ParseFacebookUtils, which runs the Facebook login, this signs in by
        // username and password and ignores the permissions and activity.
        ParseUser.logInInBackground(USERNAME, PASSWORD, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (user == null && e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    signUp(callback);
                } else {
                    callback.done(user, e);
                }
            }
        });
    }

    private static void signUp(final LogInCallback callback) {
        final ParseUser user = new ParseUser();
        user.setUsername(USERNAME);
        user.setPassword(PASSWORD);
        user.setEmail(EMAIL);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                callback.done(e == null ? user : null, e);
            }
        });
    }

    /**
     * The session of the local account, or null when that account is not the logged-in Parse user.
     */
    public static Session getSession() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null || user.getObjectId() == null || !USERNAME.equals(user.getUsername())) {
            return null;
        }
        return new Session(user.getObjectId(), NAME, EMAIL);
    }

    /**
     * logIn opens no Facebook activity, so no result ever comes back for it.
     */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "finishAuthentication(" + requestCode + ", " + resultCode + "): nothing to finish");
    }
}
