package album;

/**
 * Marks items of a local folder: a listing of one keeps only its direct children.
 */
public interface AlbumItem {
}
