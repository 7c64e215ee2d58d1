package com.elnoren.mobile.resource;

/** A resource of the user's lists (cataid = its category, key = its id there, content = its JSON). */
public class Resource {
    String cataid;
    String key;
    String content;
    private String owner;
    private String unitId;
    private long cfid;
    private int order;

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** The folder holding it. */
    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
