package com.elnoren.study.account.model;

/** A bound outside account (key cx_opac): its id, its pages and the texts of its login form. */
public class CxOpac {
    private String loginId;
    private String boundUrl;
    private String loginUrl;
    private String tiptitle;
    private String tipuname;
    private String tippwd;

    public String getLoginId() {
        return loginId;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public String getTipuname() {
        return tipuname;
    }

    public String getTippwd() {
        return tippwd;
    }
}
