package app.storage2;

public class SourceItem {

    public SourceItem(String name) {
        this.name = name;
        this.pending = this.checked = false;
    }

    public String name;
    public Boolean pending, checked;

    /**
     * Equal by name alone; pending and checked are ignored, and a null name throws.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SourceItem)) return false;
        return this.name.equals(((SourceItem)object).name);
    }
}
