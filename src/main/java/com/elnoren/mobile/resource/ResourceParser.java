package com.elnoren.mobile.resource;

import org.json.JSONObject;

/** Reads a resource from its JSON: cataid, key, content (an object or text), cfid, order. */
public final class ResourceParser {
    private ResourceParser() {
    }

    public static Resource parse(JSONObject json) {
        Resource resource = new Resource();
        resource.cataid = json.optString("cataid");
        resource.key = json.optString("key");
        resource.content = json.optString("content");
        resource.setCfid(json.optLong("cfid"));
        resource.setOrder(json.optInt("order"));
        return resource;
    }
}
