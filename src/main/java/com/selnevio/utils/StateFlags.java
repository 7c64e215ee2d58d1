/*
 * Integer state codes; pending is 1, between idle and active.
 */
package com.selnevio.utils;

public class StateFlags {
    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 2;

    public static final int STATE_PENDING = 1;
}
