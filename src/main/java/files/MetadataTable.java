package files;

/**
 * Describes one table of the file metadata database.
 */
public interface MetadataTable {

    String getName();

    String[] getColumns();

    /**
     * Null when the table has no primary key.
     */
    String[] getPrimaryKeys();
}
