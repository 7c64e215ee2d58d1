package com.elnoren.study.account.model;

/** The account's control settings; no field is read yet. */
public class Controlinfo {
}
