/*
 * A mutable holder: every field has a setter, but only loginUrl and jsonString can be read back
 * through a getter.
 */
package com.elnoren.study.account.model;

/** One outside account (or, for the empty key, the whole account as JSON) in a common shape. */
public class AccountInfoMerge {
    private String id;
    private String boundUrl;
    private String loginUrl;
    /**
     * These are named tipTitle, tipUname and tipPwd, where CxOpac has tiptitle, tipuname and
     * tippwd, so values can't be mapped between the two by field name.
     */
    private String tipTitle;
    private String tipUname;
    private String tipPwd;
    private String jsonString;

    public void setId(String id) {
        this.id = id;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
