package com.elnoren.mobile.resource.flower;

/** One user's entry of the flower statistics. */
public class UserFlower {
    private UserFlowerData count;

    public UserFlowerData getCount() {
        return count;
    }
}
