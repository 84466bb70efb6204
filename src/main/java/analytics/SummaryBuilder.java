package analytics;

/**
 * What was shared and with which app: the category of the shared items (Folders, Files or Mix),
 * their type names, an extra text and the label of the receiving app.
 */
public class SummaryBuilder {

    private String category;
    private String types;
    private String extra;
    private String appName;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
