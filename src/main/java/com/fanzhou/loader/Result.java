package com.fanzhou.loader;

/** A server reply as the loaders hand it on: the raw body. */
public class Result {
    private String rawData;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
