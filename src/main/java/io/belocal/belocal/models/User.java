/*
 * Keeps the signed-in user as a static singleton, backed by a Gson JSON copy in the default
 * SharedPreferences. SetCurrentUser saves and installs a user. LoadCurrentUser restores the saved
 * copy on first use, then checks it against the server's profile endpoint: success replaces it,
 * and a 401 signs the user out. DestroyCurrentUser removes the saved copy, logs out on the server
 * and clears any Facebook session. CurrentUser only reads the singleton, so it is null until a
 * setter or LoadCurrentUser has run.
 */
package io.belocal.belocal.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.google.gson.Gson;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseNull;
import io.belocal.belocal.api.ResponseUser;
import io.belocal.belocal.helpers.Dates;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class User {
    private String _id;
    public String email;
    public String full_name;
    private String gender;
    public String bio;
    private String auth_token;
    private Facebook facebook;
    public String user_pic;
    public String currency;
    private String timezone;
    private String locale;
    public String website;
    public String contact_number;
    private int created_at;

    public String getAuthToken() {
        return auth_token;
    }

    public String getMemberSince() {
        // created_at goes to getTimeAgo unchanged, which treats values below 10^12 as seconds; a
        // value of 0 gives null.
        return Dates.getTimeAgo(this.created_at);
    }

    /**
     * The JSON copy is saved before the singleton is set.
     */
    public static void SetCurrentUser(ResponseUser resUser, Context ctx) {
        resUser.user.SaveToPreferences(ctx);
        currentUserInstance = resUser.user;
    }

    /**
     * Wraps the user in a ResponseUser so both overloads share one save path.
     */
    public static void SetCurrentUser(User user, Context ctx) {
        ResponseUser responseUser = new ResponseUser();
        responseUser.user = user;
        SetCurrentUser(responseUser, ctx);
    }

    private void SaveToPreferences(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(this);
        prefsEditor.putString(PREFERENCES_KEY, json);
        // commit blocks until the value is written, unlike the apply used in Preferences, so the
        // stored copy exists before the singleton changes.
        prefsEditor.commit();
    }

    /**
     * Returns the singleton if it is set. Otherwise it restores the user from storage and returns
     * it at once, before the server check ends. It returns null when nothing is stored.
     */
    public static User LoadCurrentUser(final Context ctx) {
        if (currentUserInstance == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            if (prefs.contains(PREFERENCES_KEY)) {
                String json = prefs.getString(PREFERENCES_KEY, "");
                Gson gson = new Gson();

                // The restored user includes auth_token, because Gson also serialises private
                // fields.
                currentUserInstance = gson.fromJson(json, User.class);

                // Lets just verify the authentication, and if it is wrong, log the user out
                (new Thread(new Runnable() {
                    // The profile request starts on a new thread. Its callbacks may replace or
                    // clear the singleton after this method has already returned.
                    @Override
                    public void run() {
                        Core.getApiClient().getUserProfile(new Callback<ResponseUser>() {
                            @Override
                            public void success(ResponseUser responseUser, Response response) {
                                // A successful profile response becomes the new current user and
                                // is saved again.
                                SetCurrentUser(responseUser, ctx);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Only a refused token (401) means the stored user is no longer
                                // valid, so sign it out; other failures keep it.
                                if (currentUserInstance == null || error.getResponse() == null || error.getResponse().getStatus() != 401) {
                                    return;
                                }
                                // Signing out clears storage and the server session; the logout
                                // callback and this listener both set the singleton to null.
                                currentUserInstance.DestroyCurrentUser(ctx, new Core.OnBooleanActionListener() {
                                    @Override
                                    public void onComplete(Boolean success) {
                                        currentUserInstance = null;
                                    }
                                });
                            }
                        });
                    }
                })).start();
            }
        }

        return currentUserInstance;
    }

    /**
     * The stored user and the server session are cleared only when a user is loaded. The Facebook
     * session is cleared either way. The callback runs once: from the logout answer when a user is
     * loaded, at once when none is.
     */
    public void DestroyCurrentUser(Context ctx, final Core.OnBooleanActionListener callback) {
        // Whether a user is loaded is read once at the start, so the callback path cannot change
        // if the singleton is cleared during the call.
        boolean userLoaded = currentUserInstance != null;
        if (userLoaded) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            if (prefs.contains(PREFERENCES_KEY)) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.remove(PREFERENCES_KEY);
                prefsEditor.commit();
            }

            // The callback gets true only if the server logout succeeds.
            Core.Current().getApiClient().logout(new Callback<ResponseNull>() {
                @Override
                public void success(ResponseNull nothing, Response response) {
                    // Clear the current user
                    currentUserInstance = null;
                    callback.onComplete(true);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Clear the current user anyway... we are logging out!
                    currentUserInstance = null;
                    callback.onComplete(false);
                }
            });
        }

        // We need to remove any pieces of Facebook logins
        Session session = Session.getActiveSession();
        // Open and closed sessions both have their token data cleared, and then the active session
        // is unset.
        if (session != null && (session.isOpened() || session.isClosed())) {
            session.closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }

        if (!userLoaded) {
            // With no loaded user there is no server call to wait for, so success is reported at
            // once.
            callback.onComplete(true);
        }
    }

    // Singletons basically!
    public static User CurrentUser() {
        return currentUserInstance;
    }

    /**
     * Shared by every static method and callback above; null means signed out.
     */
    private static User currentUserInstance;
    /**
     * Preference key under which the user's JSON is stored.
     */
    private static String PREFERENCES_KEY = "current_user";


    /**
     * Facebook id and picture, saved and loaded with the rest of the user's JSON.
     */
    public static class Facebook {
        private String id;
        private String user_pic;
    }
}
