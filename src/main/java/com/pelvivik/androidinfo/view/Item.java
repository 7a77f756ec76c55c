/*
 * Contract for section list rows: a title and an integer row type.
 */
package com.pelvivik.androidinfo.view;

public interface Item {
    public int getRowType();

    public String getTitle();
}
