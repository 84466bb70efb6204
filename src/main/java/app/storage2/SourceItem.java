/*
 * Holds a named source with loaded and selected flags, both starting false; equality compares only
 * the names.
 */
package app.storage2;

public class SourceItem {

    public SourceItem(String name) {
        this.name = name;
        this.loaded = this.selected = false;
    }

    public String name;
    public Boolean loaded, selected;

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SourceItem)) return false;
        return this.name.equals(((SourceItem)object).name);
    }
}
