package com.selnevio.core.xutils;

/** Short name of {@link x}: {@code d.d()} is {@code x.http()}, {@code d.a(config)} is {@code x.getDb(config)}. */
public class d extends x {
    public static DbManager a(DbManager.DaoConfig config) {
        return getDb(config);
    }
}
