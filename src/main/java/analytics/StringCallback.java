/*
 * Gathers the fields of one analytics event about a permission screen through setters. In the code
 * shown it only stores them and offers no getters.
 */
package analytics;

/**
 * One analytics event about a storage permission screen; the answer of the screen is filled in
 * through onResult when it comes back.
 */
public class StringCallback {
    private String screen;
    private String action;
    private String storageType;
    private String status;
    private String result;
    private String path;
    private String storageName;
    private String permissionGranted;

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public void setPermissionGranted(String permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    /**
     * The one answer fills both permissionGranted and status, overwriting whatever
     * setPermissionGranted or setStatus stored before. The other fields keep their values.
     */
    public void onResult(String answer) {
        this.permissionGranted = answer;
        this.status = answer;
    }
}
