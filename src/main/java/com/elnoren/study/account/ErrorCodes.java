/*
 * Holds bracketed codes that handlers prefix to the localized login-error text, so a message
 * reads, for example, [0303] followed by that text. The 01xx group is used by the passport
 * handler, 02xx by the login handler and 03xx by the certification handler. The fields are
 * package-private, so only classes in this package can read them.
 */
package com.elnoren.study.account;

/** Mã lỗi gắn vào đầu thông báo lỗi đăng nhập */
public final class ErrorCodes {

    static final String PASSPORT_ERROR_0101 = "[0101]";

    static final String PASSPORT_ERROR_0102 = "[0102]";

    static final String PASSPORT_ERROR_0103 = "[0103]";

    static final String PASSPORT_ERROR_0104 = "[0104]";

    static final String PASSPORT_ERROR_0105 = "[0105]";

    static final String PASSPORT_ERROR_0106 = "[0106]";

    static final String PASSPORT_ERROR_0107 = "[0107]";

    static final String PASSPORT_ERROR_0108 = "[0108]";

    static final String LOGIN_ERROR_0201 = "[0201]";

    static final String LOGIN_ERROR_0202 = "[0202]";

    static final String LOGIN_ERROR_0203 = "[0203]";

    static final String LOGIN_ERROR_0204 = "[0204]";

    static final String LOGIN_ERROR_0205 = "[0205]";

    static final String LOGIN_ERROR_0206 = "[0206]";

    static final String CERTIFICATION_ERROR_0301 = "[0301]";

    static final String CERTIFICATION_ERROR_0302 = "[0302]";

    static final String CERTIFICATION_ERROR_0303 = "[0303]";

    static final String CERTIFICATION_ERROR_0304 = "[0304]";

    static final String CERTIFICATION_ERROR_0305 = "[0305]";

    static final String CERTIFICATION_ERROR_0306 = "[0306]";


}
