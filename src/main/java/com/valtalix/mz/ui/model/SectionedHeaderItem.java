/*
 * Header row of a sectioned list: just a title, with getItemType returning HEADER_ITEM_TYPE (0).
 */
package com.valtalix.mz.ui.model;

public class SectionedHeaderItem extends Item {
    public SectionedHeaderItem(String title) {
        super(title);
    }

    @Override
    public int getItemType() {
        return Item.HEADER_ITEM_TYPE;
    }
}
