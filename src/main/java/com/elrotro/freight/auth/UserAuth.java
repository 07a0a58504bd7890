/*
 * Keeps the logged-in shipper's user_id, real_name and avatar in a private "user_auth" preferences
 * file behind one shared instance. login writes the three fields, logout clears them, and
 * isLogined depends only on user_id.
 */
package com.elrotro.freight.auth;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The logged-in shipper, kept in SharedPreferences: user_id, real_name and avatar from the login
 * answer.
 */
public class UserAuth {

    private static final String PreferencesUserAuth = "user_auth";

    private static UserAuth mInstance;

    private SharedPreferences mPreferences;

    private UserAuth(Context context) {
        // Takes the application context, so the shared instance never holds the activity that
        // first asked for it.
        mPreferences = context.getApplicationContext().getSharedPreferences(PreferencesUserAuth, Context.MODE_PRIVATE);
    }

    public static UserAuth getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UserAuth.class) {
                if (mInstance == null) {
                    mInstance = new UserAuth(context);
                }
            }
        }
        return mInstance;
    }

    public void login(JSONObject user) {
        // optString gives "" for a missing key, so an answer without user_id is stored but still
        // leaves isLogined false. commit writes before returning, so a screen opened next reads
        // the new values.
        mPreferences.edit()
                .putString("user_id", user.optString("user_id"))
                .putString("real_name", user.optString("real_name"))
                .putString("avatar", user.optString("avatar"))
                .commit();
    }

    public void logout() {
        // Clears every key in the file, so all getters go back to returning "".
        mPreferences.edit().clear().commit();
    }

    public boolean isLogined() {
        // Every getter defaults to "", so the user counts as logged in only when a non-empty
        // user_id has been stored.
        return !getUserId().equals("");
    }

    public String getUserId() {
        return mPreferences.getString("user_id", "");
    }

    public String getRealName() {
        return mPreferences.getString("real_name", "");
    }

    public String getAvatar() {
        return mPreferences.getString("avatar", "");
    }
}
