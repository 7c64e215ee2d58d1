package com.elnoren.mobile.study.home;

/**
 * The reply of an invite-code check. result 1: the code is the account's; 2: its home configuration;
 * 4: its configuration to keep; 3: log in first; 0: refused by errorCode (-2: the code's unit needs a
 * new account, -3: the account is no longer valid, -4 and others: errorMsg).
 */
public class InviteCodeResult {
    private int result;
    private String msg;
    private int errorCode;
    private String errorMsg;
    private InviteCodeData data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public InviteCodeData getData() {
        return data;
    }
}
