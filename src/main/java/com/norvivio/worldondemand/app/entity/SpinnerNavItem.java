/*
 * Immutable spinner entry holding a title, an integer icon id and a prefix string, set once by the
 * constructor and exposed by getters.
 */
package com.norvivio.worldondemand.app.entity;

public class SpinnerNavItem {
    private String title;
    private String prefix;
    private int icon;

    public SpinnerNavItem(String title, int icon, String prefix) {
        this.title = title;
        this.icon = icon;
        this.prefix = prefix;
    }

    public String getTitle() {
        return title;
    }

    public String getPrefix() { return prefix; }

    public int getIcon() {
        return icon;
    }
}
