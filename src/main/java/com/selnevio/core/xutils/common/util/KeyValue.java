package com.selnevio.core.xutils.common.util;

/** A column name and the value it is set to. */
public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
