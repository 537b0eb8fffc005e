/*
 * Holds the signed-in user's tokens and profile, loading them from SharedPreferences at
 * construction and writing them back in persistSession. openSession sends a password login, keeps
 * the tokens with an expiry moved 30 seconds early, then fetches the profile and only then
 * persists and reports success. restoreSession swaps an expired access token for a new one using
 * the refresh token, and clearSession wipes every stored value. isOpened means a profile and both
 * tokens are present; isActive also needs the access token unexpired. Results reach callers
 * through UserSessionOpenCallback, invoked from the Retrofit callbacks.
 */
package com.syranix.appexpress.app;

import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.model.webapi.LoginRequest;
import com.syranix.appexpress.model.webapi.LoginResponse;
import com.syranix.appexpress.model.webapi.RefreshTokenRequest;
import com.syranix.appexpress.model.webapi.RefreshTokenResponse;
import com.syranix.appexpress.model.webapi.UserProfileRequest;
import com.syranix.appexpress.model.webapi.UserProfileResponse;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.model.Collection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserSession {

    private static final String TAG = "UserSession";
    /**
     * Unix time in seconds at which the access token counts as expired; 0 makes it expired at
     * once.
     */
    private long accessTokenExpiration;
    private String accessToken;
    private String refreshToken;
    private UserProfile currentUserProfile;

    public UserSession() {
        // A profile is rebuilt only when a user id was stored, so after clearSession the profile
        // stays null and isOpened is false.
        SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
        accessToken = prefs.getString("SYRANIX_USER_SESSION_ACCESS_TOKEN", null);
        refreshToken = prefs.getString("SYRANIX_USER_SESSION_REFRESH_TOKEN", null);
        accessTokenExpiration = prefs.getLong("SYRANIX_USER_SESSION_ACCESS_TOKEN_EXP", 0);


        String currentUserId = prefs.getString("SYRANIX_USER_SESSION_USER_ID", null);
        String currentUserNick = prefs.getString("SYRANIX_USER_SESSION_USER_NICK", null);
        String currentUserPic = prefs.getString("SYRANIX_USER_SESSION_USER_PIC", null);
        if(currentUserId != null) {
            currentUserProfile = new UserProfile();
            currentUserProfile.id = currentUserId;
            currentUserProfile.nick = currentUserNick;
            currentUserProfile.pictureUrl = currentUserPic;
        }
    }

    public UserProfile getUser() {
        return currentUserProfile;
    }

    public boolean isOpened() {
        // All three must be present; tokens alone without a profile do not count as an open
        // session.
        return currentUserProfile != null && accessToken != null && refreshToken != null;
    }

    public boolean isActive() {
        return isOpened() && !accessTokenExpired();
    }

    public boolean accessTokenExpired() {
        // Milliseconds are divided by 1000 to compare with the expiry in seconds; expiry at or
        // before now counts as expired.
        long currentUnix = Utils.getCurrentTimeStamp().getTime() / 1000;
        return currentUnix >= accessTokenExpiration;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Login is the first of two requests; the new tokens are held in memory but are not saved
     * until the profile request in getCurrentUserProfile succeeds.
     */
    public void openSession(String loginType, String username, String password, final UserSessionOpenCallback callback) {

        LoginRequest request = new LoginRequest(
                "YOUR_CLIENT_ID",
                "password",
                username,
                password,
                loginType);


        WebApiHelper.getInstance(AppExpressApp.getContext()).requestLogin("openSession", request, new Callback<LoginResponse>() {
            @Override
            public void failure(RetrofitError error) {
                // Crashlytics.log only records a breadcrumb; the callback is optional and may be
                // null.
                Crashlytics.log( "Fallo en requestLogin (UserSession.openSession())");
                if (callback != null) {
                    callback.failure(error);
                }
            }

            @Override
            public void success(LoginResponse data, Response response) {
                accessToken = data.getAccess_token();
                refreshToken = data.getRefresh_token();

                long currentUnix = Utils.getCurrentTimeStamp().getTime() / 1000;
                // Example: now 1,000,000 and expires_in 3600 give 1,003,570, thirty seconds before
                // the server's own expiry, so a token about to lapse is refreshed instead of sent.
                accessTokenExpiration = (currentUnix + data.getExpires_in()) - 30;
                getCurrentUserProfile(callback);
            }
        });
    }

    /**
     * Builds a new profile from the response, then persists tokens and profile together before
     * reporting success; on failure nothing is persisted.
     */
    private void getCurrentUserProfile(final UserSessionOpenCallback callback) {

        WebApiHelper.getInstance(AppExpressApp.getContext()).requestUserProfile("getCurrentUserProfile", new UserProfileRequest(null), new retrofit.Callback<UserProfileResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Crashlytics.log( "Fallo en requestUserProfile (UserSession.getCurrentUserProfile())");
                if (callback != null) {
                    callback.failure(error);
                }
            }

            @Override
            public void success(UserProfileResponse data, Response response) {
                currentUserProfile = new UserProfile();
                currentUserProfile.id = data.getId();
                currentUserProfile.nick = data.getNick();
                currentUserProfile.pictureUrl = data.getPictureUrl();

                persistSession();
                if (callback != null) {
                    callback.success(currentUserProfile);
                }
            }
        });
    }
    public void persistSession() {

        // All five keys go through one editor and commit(), which writes synchronously before
        // returning.
        SharedPreferences.Editor editSharedPrefs = AppExpressApp.getInstance().getPreferences().edit();

        editSharedPrefs.putString("SYRANIX_USER_SESSION_ACCESS_TOKEN", accessToken);
        editSharedPrefs.putString("SYRANIX_USER_SESSION_REFRESH_TOKEN", refreshToken);
        editSharedPrefs.putLong("SYRANIX_USER_SESSION_ACCESS_TOKEN_EXP", accessTokenExpiration);

        if(currentUserProfile != null) {
            editSharedPrefs.putString("SYRANIX_USER_SESSION_USER_ID", currentUserProfile.id);
            editSharedPrefs.putString("SYRANIX_USER_SESSION_USER_NICK", currentUserProfile.nick);
            editSharedPrefs.putString("SYRANIX_USER_SESSION_USER_PIC", currentUserProfile.pictureUrl);
        }
        else{
            // Storing null for a SharedPreferences string removes the key, so the constructor then
            // reads null and builds no profile.
            editSharedPrefs.putString("SYRANIX_USER_SESSION_USER_ID", null);
            editSharedPrefs.putString("SYRANIX_USER_SESSION_USER_NICK", null);
            editSharedPrefs.putString("SYRANIX_USER_SESSION_USER_PIC", null);
        }
        editSharedPrefs.commit();
    }

    /**
     * Three cases: opened but expired triggers a token refresh; already active reports success at
     * once; anything else reports an IllegalStateException. Without a callback the last two cases
     * do nothing.
     */
    public void restoreSession(final UserSessionOpenCallback callback) {

        if(isOpened() && !isActive()) {
            RefreshTokenRequest request = new RefreshTokenRequest(
                    "refresh_token",
                    "YOUR_CLIENT_ID",
                    refreshToken);

            WebApiHelper.getInstance(AppExpressApp.getContext()).requestRefreshToken("restoreSession", request, new Callback<RefreshTokenResponse>() {
                @Override
                public void failure(RetrofitError error) {
                    Crashlytics.log( "Fallo en requestRefreshToken (UserSession.restoreSession())");
                    // Only this exact message clears the session; other failures keep the tokens
                    // so a later restore can retry.
                    if(error != null && ("400 invalid_grant").equals(error.getMessage())) {
                        clearSession();
                    }
                    if (callback != null) {
                        callback.failure(error);
                    }
                }

                @Override
                public void success(RefreshTokenResponse data, Response response) {
                    // Only the access token and its expiry are replaced; the stored refresh token
                    // is kept.
                    accessToken = data.getAccess_token();

                    long currentUnix = Utils.getCurrentTimeStamp().getTime() / 1000;
                    accessTokenExpiration = (currentUnix + data.getExpires_in()) - 30;

                    persistSession();

                    if (callback != null) {
                        callback.success(currentUserProfile);
                    }
                }
            });
        } else if (callback != null) {
            if (isActive()) {
                callback.success(currentUserProfile);
            } else {
                callback.failure(new IllegalStateException("No session to restore"));
            }
        }
    }

    public void clearSession() {
        // Memory is wiped first so persistSession writes the cleared values, then the app's last
        // sync time is reset to 0 and resendPushRegistrationData is called.
        accessToken = null;
        refreshToken = null;
        accessTokenExpiration = 0;
        currentUserProfile = null;

        persistSession();

        AppExpressApp.getInstance().setPrefSyncLastTime(0L);
        AppExpressApp.getInstance().resendPushRegistrationData();

    }

    public boolean userIsOwner(Collection col) {
        boolean result = false;
        // Any missing piece, whether user, user id, collection or owner, gives false rather than
        // an exception.
        if (getUser() != null && getUser().id != null && col != null && col.getOwner() != null) {
            result = getUser().id.equals(col.getOwner().getId());
        }
        return result;
    }

    public boolean userIsSubscribed(Collection col) {
        // An owned collection, or one whose isLocal is true, counts as subscribed.
        return userIsOwner(col) || col.isLocal();
    }

    /**
     * Shared by openSession and restoreSession; failure receives either a RetrofitError or the
     * IllegalStateException from restoreSession.
     */
    public interface UserSessionOpenCallback {
        void success(UserProfile user);
        void failure(RuntimeException error);
    }

}
