package com.appstrakt.android.spencer.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import co.galvania.android.core.authentication.Authenticator;
import co.galvania.android.core.storage.UserSettings;
import com.appstrakt.android.spencer.core.bus.GlobalBus;
import com.appstrakt.android.spencer.core.bus.events.SessionExpiredEvent;
import com.appstrakt.android.spencer.core.user.data.SpencerUser;
import com.google.gson.Gson;

/**
 * The signed-in user. Signed in while the {@link Authenticator} holds a session; the user is kept in
 * SharedPreferences. Java, so that Kotlin callers can use both {@code user} and {@code getUser()}.
 */
public class UserProvider {

    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;
    private final Authenticator authenticator;
    private final UserSettings userSettings;
    private SpencerUser user;

    public UserProvider(Context context, Authenticator authenticator, UserSettings userSettings) {
        this.preferences = context.getSharedPreferences("spencer_user", Context.MODE_PRIVATE);
        this.authenticator = authenticator;
        this.userSettings = userSettings;
    }

    public boolean isLoggedIn() {
        return authenticator.isSignedIn();
    }

    public synchronized SpencerUser getUser() {
        String json = preferences.getString(KEY_USER, null);
        if (user == null && json != null) user = new Gson().fromJson(json, SpencerUser.class);
        return user;
    }

    public synchronized void setUser(SpencerUser user) {
        this.user = user;
        preferences.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public String getUuid() {
        SpencerUser current = getUser();
        return current == null ? null : current.getUuid();
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /** Ends the session: tokens, user and the user's settings are dropped and SessionExpiredEvent is posted. */
    public void sessionExpired() {
        synchronized (this) {
            authenticator.clear();
            userSettings.clear();
            preferences.edit().clear().apply();
            user = null;
        }
        GlobalBus.getInstance().post(new SessionExpiredEvent());
    }
}
