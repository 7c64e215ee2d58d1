/*
 * Holds one resource_log row for ResourceLogDao. uid, cataid and key are final because they select
 * the row; only resourceJson may change, by setResourceJson, before update writes it back.
 */
package com.elnoren.mobile.resource.ui;

/** A resource the user opened, with the resource as it was then (JSON). */
public class ResourceLog {
    private final String uid;
    private final String cataid;
    private final String key;
    private String resourceJson;

    public ResourceLog(String uid, String cataid, String key, String resourceJson) {
        this.uid = uid;
        this.cataid = cataid;
        this.key = key;
        this.resourceJson = resourceJson;
    }

    public String getUid() {
        return uid;
    }

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }
}
