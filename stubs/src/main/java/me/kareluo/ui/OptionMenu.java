/* Stand-in for the unserved popup menu library (me.kareluo.ui): one entry of a menu, its title. */
package me.kareluo.ui;

public class OptionMenu {
    private final CharSequence title;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }
}
