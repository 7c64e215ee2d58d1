package com.elnoren.mobile.group;

import java.io.Serializable;

/** The signed-in user's card: who they are and the invite code of their unit. */
public class UserProfile implements Serializable {
    private String puid;
    private String name;
    private String invitecode;

    public String getName() {
        return name;
    }

    public String getInviteCode() {
        return invitecode;
    }

    @Override
    public String toString() {
        return name + " (" + puid + ")" + (invitecode == null ? "" : " " + invitecode);
    }
}
