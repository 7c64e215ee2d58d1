package com.elnoren.study.account.model;

/** The user's unit settings. */
public class UnitConfigInfo {
    private Mirror mirror;

    public Mirror getMirror() {
        return mirror;
    }
}
