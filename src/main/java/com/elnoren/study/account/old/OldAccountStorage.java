package com.elnoren.study.account.old;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The user data an old version of the app left: its SSO cookies. */
public final class OldAccountStorage {
    private static final String PREFS = "old_account";
    private static final String KEY_COOKIES = "cookies";

    private OldAccountStorage() {
    }

    /** The old session's cookies; empty when there are none. */
    public static List<String> getCookies(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_COOKIES, Collections.<String>emptySet()));
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
