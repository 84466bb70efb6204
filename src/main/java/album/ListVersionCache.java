package album;

import java.util.List;


/**
 * Process-wide holder for the latest list. Each update bumps the version, so older version numbers
 * see null.
 */
public class ListVersionCache {

    private static ListVersionCache instance;
    private int version = 0;
    private List<FileItem> items;

    /**
     * Creation is synchronized, but the instance methods are not.
     */
    public static synchronized ListVersionCache getInstance() {
        if (instance  == null) {
            instance = new ListVersionCache();
        }
        return instance;
    }

    // Returns the stored list only while it is still the latest version.
    public  List<FileItem> getItemsForVersion(int version) {
        return (version == this.version ? items : null);
    }

    // Stores the list and returns its new version number.
    public int updateItems(List<FileItem> items) {
        this.items = items;
        return ++version;
    }
}
