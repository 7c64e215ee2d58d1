package com.elnoren.study.account;

/**
 * api địa chỉ giao diện
 */
public interface ApiUrls {
    /* Passport web URL*/
    String PASSPORT_BASE_URL = "https://passport2-api.account.example/";
    /* Sso endpoint url */
    String SSO_BASE_URL = "https://sso.account.example/";
    /* Alternate SSO base URL */
    String ALT_SSO_BASE_URL = "https://partner-sso.account.example/";

}
