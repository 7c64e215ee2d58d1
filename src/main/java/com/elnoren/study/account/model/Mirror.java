/*
 * A Gson-filled holder of six domain strings, read only through getters.
 */
package com.elnoren.study.account.model;

/** The unit's own (mirror) domains; any one set makes the account a mirror account. */
public class Mirror {
    /**
     * Each field name is the JSON key Gson fills it from; a key the server leaves out leaves the
     * field null.
     */
    private String statisticalWebDomain;
    private String passport2Domain;
    private String courseDomain;
    private String fanyaAppDomain;
    private String studyStatisticalDomain;
    private String moocDomain;

    public String getStatisticalWebDomain() {
        return statisticalWebDomain;
    }

    public String getPassport2Domain() {
        return passport2Domain;
    }

    public String getCourseDomain() {
        return courseDomain;
    }

    public String getFanyaAppDomain() {
        return fanyaAppDomain;
    }

    public String getStudyStatisticalDomain() {
        return studyStatisticalDomain;
    }

    public String getMoocDomain() {
        return moocDomain;
    }
}
