/*
 * A single callback, with no arguments, for when an account property changes.
 */
package com.elnoren.study.account;

public interface AccountPropertyListener {
    void onPropertyChanged();
}
