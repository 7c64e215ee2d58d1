package com.elnoren.mobile.study.home;

/** The data of an invite-code check: the code's home configuration, or the unit a new account is needed in. */
public class InviteCodeData {
    private InviteCode homeConfig;
    private int newfid;
    private String newdxfid;
    private String newfname;
    private int loginid;

    public InviteCode getHomeConfig() {
        return homeConfig;
    }

    public int getNewfid() {
        return newfid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public String getNewfname() {
        return newfname;
    }

    /** How the new account logs in (1: OPAC, 2: Fanya). */
    public int getLoginid() {
        return loginid;
    }
}
