package com.elnoren.study.account;

/**
 * Static builders only; the constructor is private so no instance is made.
 */
public class LoginUrls {

    private LoginUrls() {
    }

    /**
     * Xây dựng địa chỉ đăng nhập openid4 theo fid
     *
     * @param fid fid
     * @return Địa chỉ đăng nhập màn hình
     */
    public static String buildOpenIdLoginUrl(String fid) {
        // The fid goes into the query string unencoded; a null fid gives the text "fid=null".
        return String.format("https://passport2-api.account.example/v5/login?fid=%s&status=openid4&type=2", fid);
    }

    /**
     * Lấy địa chỉ đăng nhập liên kết tài khoản
     *
     * @return Địa chỉ liên kết
     */
    public static String buildBindUrl() {
        return "https://passport2-api.account.example/v5/login?status=bind&retainStatus=1";
    }

}
