package com.selnevio.core.xutils.ex;

/** A failed database operation. */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
