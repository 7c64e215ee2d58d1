package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

public interface UpdatePropertyCallback {
    /** Edits the account in place; true to save the change. */
    boolean updateProperty(Account account);
}
