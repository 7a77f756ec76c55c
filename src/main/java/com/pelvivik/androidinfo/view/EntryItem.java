package com.pelvivik.androidinfo.view;

/**
 * An item with one value, rendered as HTML in a row_item row.
 */
public class EntryItem implements Item {
    public final String title;
    public final String value;

    @Override
    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public EntryItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public int getRowType() {
        // Type 1 selects the single-value layout and the EntryItem cast.
        return 1;
    }
}
