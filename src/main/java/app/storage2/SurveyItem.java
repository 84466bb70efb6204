/*
 * Mutable record of a storage entry's name, label, state, mount flag and byte size, which start as
 * empty strings, false and zero. The setters store values without checks, so null can replace the
 * empty-string defaults.
 */
package app.storage2;

public class SurveyItem {
    private long sizeBytes = 0;
    private String name = "", label = "";
    private String state = "";
    private boolean mounted = false;

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMounted() {
        return mounted;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
