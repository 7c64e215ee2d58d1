package com.fanzhou.loader;

/** A server reply: its raw text, and once parsed its status (1 = done) and data. */
public class Result {
    private String rawData;
    private int status;
    private Object data;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
