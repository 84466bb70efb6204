package d3;

/**
 * Answers a folder creation or write check with the id of the request.
 */
public class CreatedFolder {

    private final String id;

    public CreatedFolder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }
}
