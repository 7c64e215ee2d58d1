package com.elnoren.study.contacts;

import android.content.Context;

import com.fanzhou.util.StringUtils;

/** The names users are shown by. */
public class ContactsHelper {
    private static final ContactsHelper INSTANCE = new ContactsHelper();

    public static ContactsHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** The user's real name, or the puid when the name is blank. */
    public String getShowName(String puid, String realname) {
        return StringUtils.isBlank(realname) ? puid : realname;
    }
}
