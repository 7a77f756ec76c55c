/*
 * Immutable type 2 row holding a title and two values, which CustomSectionInfoAdapter renders as
 * HTML in its two-value row layout.
 */
package com.pelvivik.androidinfo.view;

public class EntryItem2 implements Item {
    public final String title;
    public final String value, value2;

    @Override
    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }

    public EntryItem2(String title, String value, String value2) {
        this.title = title;
        this.value = value;
        this.value2 = value2;
    }

    @Override
    public int getRowType() {
        return 2;
    }
}
