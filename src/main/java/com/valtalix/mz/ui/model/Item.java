/*
 * Base of the rows in a sectioned list: each row has a title, and getItemType tells a header (0)
 * from a regular item (1).
 */
package com.valtalix.mz.ui.model;

public abstract class Item {
    private String mTitle;

    public Item(String title) {
        mTitle = title;
    }

    public String getItemTitle() {
        return mTitle;
    }

    public static final int HEADER_ITEM_TYPE = 0;
    public static final int ITEM_TYPE = 1;


    public abstract int getItemType();
}
