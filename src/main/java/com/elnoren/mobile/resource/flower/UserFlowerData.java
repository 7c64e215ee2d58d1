package com.elnoren.mobile.resource.flower;

/** A user's statistics: the flowers other users gave them. */
public class UserFlowerData {
    private int flower;

    public int getFlower() {
        return flower;
    }
}
