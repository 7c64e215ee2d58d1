package com.elnoren.study.account.model;

/** The outside accounts tied to the user, by key. */
public class AccountInfo {
    private CxOpac cx_opac;
    private CxFanya cx_fanya;

    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public CxFanya getCx_fanya() {
        return cx_fanya;
    }

    public void setCx_fanya(CxFanya cx_fanya) {
        this.cx_fanya = cx_fanya;
    }
}
