/*
 * Pairs a LayoutFragment with a tab name and an index. The two-argument constructor leaves the
 * index at 0, so an unset index cannot be told apart from index 0.
 */
package app.storage2;

import app.preferences.LayoutFragment;

public class TabItem {

    private LayoutFragment device;
    private String name;
    private int index;

    public TabItem(LayoutFragment device, String name) {
        this.device = device;
        this.name = name;
    }

    public LayoutFragment getDevice() {
        return device;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public TabItem(LayoutFragment device, String name, int index) {
        this.device = device;
        this.name = name;
        this.index = index;
    }
}
