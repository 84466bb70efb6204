/*
 * Captures a volume's path, total size and used bytes at one moment; of reads them from StatFs for
 * a root directory, and they never change afterwards.
 */
package app.volume;

import android.os.StatFs;

import java.io.File;

/**
 * A mounted volume's root path and its size and use in bytes, read once when made.
 */
public class VolumeInfo {

    private final String path;
    private final long totalBytes;
    private final long usedBytes;

    public VolumeInfo(String path, long totalBytes, long usedBytes) {
        this.path = path;
        this.totalBytes = totalBytes;
        this.usedBytes = usedBytes;
    }

    public static VolumeInfo of(File root) {
        StatFs stat = new StatFs(root.getPath());
        // Used space is total minus the bytes available to the app: 64 GB total with 20 GB
        // available gives 44 GB.
        long total = stat.getTotalBytes();
        return new VolumeInfo(root.getPath(), total, total - stat.getAvailableBytes());
    }

    public String getPath() {
        return path;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getUsedBytes() {
        return usedBytes;
    }
}
