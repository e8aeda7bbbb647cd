package com.rallelio.sdk.internal.user;

import android.content.SharedPreferences;

/** The user's profile values by param, kept in the app's preferences. */
public class UserProfile {
    private final SharedPreferences preferences;

    public UserProfile(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getParamValue(String param) {
        return preferences.getString(param, null);
    }

    void setParamValue(String param, String value) {
        preferences.edit().putString(param, value).apply();
    }
}
