package com.elnoren.mobile.study.home;

/** A unit's home configuration, named by its unit code. */
public class InviteCode {
    private String dwcode;
    private int isActive;

    public String getDwcode() {
        return dwcode;
    }

    public int getIsActive() {
        return isActive;
    }
}
