/*
 * Holds the account's display name, email and photo URL exactly as given at construction; the
 * fields are final and can only be read through the getters.
 */
package album;

/**
 * The signed-in account as a storage source shows it.
 */
public class UserInfo {

    private final String name;
    private final String email;
    private final String photoUrl;

    public UserInfo(String name, String email, String photoUrl) {
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
