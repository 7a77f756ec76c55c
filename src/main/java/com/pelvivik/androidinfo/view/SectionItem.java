package com.pelvivik.androidinfo.view;

/**
 * A section header, shown in a header_item row.
 */
public class SectionItem implements Item {
    public final String title;

    @Override
    public String getTitle() {
        return title;
    }

    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    public int getRowType() {
        return 0;
    }
}
