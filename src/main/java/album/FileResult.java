package album;

import java.io.File;

/**
 * Answers a request for the local file behind an item.
 */
public class FileResult {

    private final File file;

    public FileResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
