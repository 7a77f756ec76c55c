package com.pelvivik.androidinfo.pojo;

/**
 * A title and value pair, shown as one row by CustomInfoAdapter.
 */
public class Info {
    private String title, value;

    public Info(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
