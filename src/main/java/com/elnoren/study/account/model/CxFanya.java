package com.elnoren.study.account.model;

/** The bound outside account under key cx_fanya; same fields as CxOpac. */
public class CxFanya extends CxOpac {
}
