package support;

/**
 * Maps a string to another string.
 */
public interface StringMapper {
    /**
     * Map the given string into another string.
     */
    public String map(String s);
}
