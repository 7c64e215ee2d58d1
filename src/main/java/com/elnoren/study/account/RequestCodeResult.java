/*
 * The reply to requestCaptcha, filled by Gson: a status flag and the message mes.
 */
package com.elnoren.study.account;

public class RequestCodeResult {
    private boolean status;
    private String mes;

    public boolean isStatus() {
        return status;
    }

    public String getMes() {
        return mes;
    }
}
