// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;

public class BoxIteratorItems implements Iterable<BoxItem> {

    private final ArrayList<BoxItem> entries = new ArrayList<>();

    public ArrayList<BoxItem> getEntries() {
        return entries;
    }

    public int size() {
        return entries.size();
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return entries.iterator();
    }
}
