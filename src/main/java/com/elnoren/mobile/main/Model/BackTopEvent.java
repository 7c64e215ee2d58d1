package com.elnoren.mobile.main.Model;

/** Posted when the shown tab is tapped again: that tab's page goes back to its top. */
public class BackTopEvent {
    private final int tabIndex;

    public BackTopEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
