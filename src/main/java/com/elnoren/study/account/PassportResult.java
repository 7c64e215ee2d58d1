package com.elnoren.study.account;

/** The passport step's reply: status true with a type (1 login by url, 2 open webUrl, 3 bind), else mes. */
public class PassportResult {
    private boolean status;
    private int type;
    private String url;
    private String webUrl;
    private String bindUrl;
    private String ignoreUrl;
    private String mes;

    public boolean isStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public String getIgnoreUrl() {
        return ignoreUrl;
    }

    public String getMes() {
        return mes;
    }
}
