package result;

import album.UserInfo;
import model.StorageLocation;

/**
 * Answers adding or mounting a storage source: which one, and the account on it.
 */
public class LoginResult2 {

    private final String taskId;
    private final StorageLocation location;
    private final UserInfo userInfo;

    public LoginResult2(String taskId, StorageLocation location, UserInfo userInfo) {
        this.taskId = taskId;
        this.location = location;
        this.userInfo = userInfo;
    }

    public StorageLocation getLocation() {
        return location;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
