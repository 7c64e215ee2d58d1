package com.elnoren.mobile;

/** The addresses of the app's own service (rec.example) that the app opens or calls. */
public final class ApiUrls {
    private static final String BASE = "https://rec.example/";

    private ApiUrls() {
    }

    /** The signed-in user's reading-time page. */
    public static String getReadTimeUrl() {
        return BASE + "readtime";
    }
}
