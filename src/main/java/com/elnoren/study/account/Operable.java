/*
 * A one-method action interface: operate() takes no arguments and returns nothing.
 */
package com.elnoren.study.account;

public interface Operable {
    void operate();
}
