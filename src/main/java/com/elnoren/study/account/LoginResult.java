package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

/** A login or certification reply: result 1 with the account, else errorCode and errorMsg. */
public class LoginResult {
    private int result;
    private Account msg;
    private int errorCode;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public Account getMsg() {
        return msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
