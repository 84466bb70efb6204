/*
 * Process-wide singleton holding the latest cursor and four lists, each slot with its own version
 * counter. A setter stores the value and returns the incremented version. A getter returns the
 * value only when passed that same version and null otherwise, so anyone holding an older number
 * gets null once a newer value is stored.
 */
package album;

import android.database.Cursor;

import album.FileItem;

import java.util.List;

/**
 * Holds the last value of each kind; a getter returns it only for the latest version number.
 */
public class QueryCache {
	private static QueryCache instance;

	private Cursor cursor;

	private List<Long> idList;
	private List<FileItem> itemList;
	private List<Long> sizeList;
	private List<FileItem> selectionList;

	/**
	 * Counters start at 0, so getCursor(0) before any setCursor returns the still-null cursor, and
	 * the first set returns 1.
	 */
	private int cursorVersion = 0;

	private int idListVersion = 0;
	private int itemListVersion = 0;
	private int sizeListVersion = 0;
	private int selectionVersion = 0;

	/**
	 * Creates the instance lazily, and synchronization makes concurrent first calls share one
	 * instance.
	 */
	public static synchronized QueryCache getInstance() {
		if(instance == null) {
			instance = new QueryCache();
		}

		return instance;
	}

	/**
	 * After setCursor(a) returns 1 and setCursor(b) returns 2, getCursor(1) gives null and
	 * getCursor(2) gives b.
	 */
	public Cursor getCursor(int version) {
		return version == cursorVersion ? cursor : null;
	}

	public List<FileItem> getSelectionList(int version) {
		return version == selectionVersion ? selectionList : null;
	}

	public List<Long> getIdList(int version) {
		return version == idListVersion ? idList : null;
	}

	public List<Long> getSizeList(int version) {
		return version == sizeListVersion ? sizeList : null;
	}

	public List<FileItem> getItemList(int version) {
		return version == itemListVersion ? itemList : null;
	}

	public int setCursor(Cursor c) {
		cursor = c;

		return ++cursorVersion;
	}

	public int setSelectionList(List<FileItem> list) {
		selectionList = list;

		return ++selectionVersion;
	}

	public int setIdList(List<Long> list) {
		idList = list;

		return ++idListVersion;
	}

	public int setSizeList(List<Long> list) {
		sizeList = list;

		return ++sizeListVersion;
	}

	public int setItemList(List<FileItem> list) {
		itemList = list;

		return ++itemListVersion;
	}
}
