package data;

/**
 * Answers the backup of one batch of files.
 */
public class BackupResult {

    private final String key;

    public BackupResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
