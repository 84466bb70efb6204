/*
 * Wraps a java.io.File and adds name, extension and directory helpers, with static versions that
 * take a path string. Extension logic splits the name on literal periods and returns the last
 * piece. The name-only helpers cut that extension and its period off the end. Checks such as
 * isDirectory consult the real filesystem, so a path that does not exist yet is treated as a file.
 */
package com.valtalix.mz.util;

import android.content.Context;

import com.valtalix.mz.cloud.CloudConstants;

import java.io.File;

/**
 * Works as File but also adds some convenient methods
 */
public class FilePathUtil {

	private final File file;
	public final static String SEPARATOR = File.separator;
	public final static String PERIOD = ".";
	/**
	 * Bracketed so that split treats the period literally instead of as the regex wildcard.
	 */
	public final static String PERIOD_EXPR = "[.]";
	public static final String[] RESERVED_CHARS = { "/", "\\", "?", "%", "*",
			":", "|", "\"", "<", ">" };
	/**
	 * Display form of RESERVED_CHARS, kept in step with that array by hand.
	 */
	public static final String RESERVED_CHARS_STRING = "/, \\, ?, %, *, :, |, \", <, >";

	public FilePathUtil(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}
		this.file = new File(pathname);
	}

	public FilePathUtil(File file) {
		if (file == null) {
			throw new NullPointerException();
		}
		this.file = file;
	}

	public String getName() {
		return this.file.getName();
	}

	public String getNameOnly() {
		String name = getName();
		String ext = getExtension();
		// Cuts the extension and the period before it. For "a.tar.gz", ext is "gz", lastIndexOf
		// gives 6, and substring(0, 5) yields "a.tar".
		return ext.equals("") ? name : name.substring(0,
				name.lastIndexOf(ext) - 1);
	}

	public String getExtension() {
		String ext;
		if (this.file.isDirectory()) {
			ext = "";
		} else {
			String[] split = this.getName().split(PERIOD_EXPR);
			// split drops trailing empty pieces, so "file." gives one piece and no extension,
			// while ".bashrc" gives two pieces and the extension "bashrc".
			ext = split.length >= 2 ? split[split.length - 1] : "";
		}
		return ext;
	}

	public String getDotExtension() {
		String ext = this.getExtension();
		if (!ext.equals("")) {
			ext = PERIOD + ext;
		}
		return ext;
	}

	public String getParent() {
		// An existing directory is its own parent here, unlike with File.getParent.
		return this.file.isDirectory() ? this.getPath() : this.file.getParent();
	}

	/**
	 * Length of the absolute path string, not the size of the file.
	 */
	public int length() {
		return this.getPath().length();
	}

	public String getPath() {
		return this.file.getAbsolutePath();
	}

	public void createPathDirectories() {
		String[] split = getPath().split(SEPARATOR);
		String tmp = "";

		// The last path component is skipped unless it is an existing directory, since it is taken
		// to be a file name.
		int length = file.isDirectory() ? split.length : split.length - 1;

		for (int i = 0; i < length; i++) {
			tmp = tmp.concat(SEPARATOR + split[i]);
			File temp = new File(tmp);
			// The result is ignored, so components that already exist or cannot be made are passed
			// over silently.
			temp.mkdir();
		}
	}

	public static String getExtension(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}

		File file = new File(pathname);
		String ext;
		if (file.isDirectory()) {
			ext = "";
		} else {
			String[] split = file.getName().split(PERIOD_EXPR);
			ext = split.length >= 2 ? split[split.length - 1] : "";
		}
		return ext;
	}

	public static String getDotExtension(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}

		String ext = getExtension(pathname);
		if (!ext.equals("")) {
			ext = PERIOD + ext;
		}
		return ext;
	}

	public static String getNameOnly(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}
		File temp = new File(pathname);
		String name = temp.getName();
		String ext = getExtension(pathname);
		return ext.equals("") ? name : name.substring(0,
				name.lastIndexOf(ext) - 1);
	}

	public static void createPathDirectories(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}

		File source = new File(pathname);

		String[] split = source.getAbsolutePath().split(SEPARATOR);
		String tmp = "";

		int length = source.isDirectory() ? split.length : split.length - 1;

		for (int i = 0; i < length; i++) {
			tmp = tmp.concat(SEPARATOR + split[i]);
			File temp = new File(tmp);
			temp.mkdir();
		}
	}

	public static boolean isValid(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}

		// Each prefix is rebuilt with a leading separator, so every step is checked from the root,
		// and a single missing component returns false.
		String[] split = pathname.split(SEPARATOR);
		String tmp = "";
		for (int i = 0; i < split.length; i++) {
			tmp = tmp.concat(SEPARATOR + split[i]);
			File temp = new File(tmp);
			if (!temp.exists()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return this.getPath();
	}

	public boolean containsReservedCharacter() {
		String name = this.file.getName();
		for (int i = 0; i < RESERVED_CHARS.length; i++) {
			if (name.contains(RESERVED_CHARS[i])) {
				return true;
			}
		}
		return false;
	}

	public static String getThumbnailPathForCloud(Context context,
			int cloudType, String remotePath) {

		StringBuffer buffer = new StringBuffer();
		buffer.append(context.getCacheDir()).append(File.separator)
				.append(CloudConstants.getDownloadFolderName(cloudType))
				.append(File.separator).append(remotePath);
		return buffer.toString();
	}
}
