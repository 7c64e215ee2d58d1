package com.elnoren.study.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

/**
 * The stored account (its JSON) and the puid of the current login. The notes module reads the
 * current user from its own prefs, kept here in step with the stored account.
 */
public final class AccountStorage {
    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PUID = "puid";
    private static final String NOTES_PREFS = "elnoren_userinfo_share_prefrence";

    private AccountStorage() {
    }

    /** The stored account, or null when none is stored. */
    public static Account getAccount(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNT, null);
        return json == null ? null : new Gson().fromJson(json, Account.class);
    }

    public static void saveAccountJson(Context context, String json) {
        prefs(context).edit().putString(KEY_ACCOUNT, json).apply();
        Account account = new Gson().fromJson(json, Account.class);
        context.getSharedPreferences(NOTES_PREFS, Context.MODE_PRIVATE).edit()
                .putString("login_user_id", account.getUid())
                .putString("login_user_personal_name", account.getName())
                .apply();
    }

    public static String getPuid(Context context) {
        return prefs(context).getString(KEY_PUID, null);
    }

    public static void savePuid(Context context, String puid) {
        prefs(context).edit().putString(KEY_PUID, puid).apply();
    }

    public static void clearPuid(Context context) {
        prefs(context).edit().remove(KEY_PUID).apply();
    }

    /** Removes the stored account, and the notes module's user with it. */
    public static void clearPrefs(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).apply();
        context.getSharedPreferences(NOTES_PREFS, Context.MODE_PRIVATE).edit()
                .remove("login_user_id")
                .remove("login_user_personal_name")
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
