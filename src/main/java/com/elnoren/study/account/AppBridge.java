/*
 * Gives account code the version name of the app's first install.
 */
package com.elnoren.study.account;

public interface AppBridge {
    String getFirstInstallVersionName();
}
