package d3;

/**
 * Size and pixel dimensions of a file; dimensions are 0 when unknown.
 */
public class FileInfo {

    private final String taskId;
    private final long size;
    private final long height;
    private final long width;

    public FileInfo(String taskId, long size, long height, long width) {
        this.taskId = taskId;
        this.size = size;
        this.height = height;
        this.width = width;
    }

    public long getSize() {
        return size;
    }

    public long getHeight() {
        return height;
    }

    public long getWidth() {
        return width;
    }
}
