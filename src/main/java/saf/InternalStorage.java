package saf;

import android.os.Environment;

import album.FileItem;
import album.Span;
import album.SpanResult;
import app.volume.VolumeInfo;
import d3.CreatedFolder;
import files.ResultCallback;

/**
 * The phone's own shared storage under the "internal" scheme. Sizes and the base path come from
 * the primary external storage volume.
 */
public class InternalStorage extends LocalFileSource {

    public static final String SCHEME = "internal";

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Free bytes are total minus used, and never negative.
     */
    @Override
    public long getFreeSpace() {
        VolumeInfo volume = VolumeInfo.of(Environment.getExternalStorageDirectory());
        long total = volume.getTotalBytes();
        long used = volume.getUsedBytes();
        return total > used ? total - used : 0L;
    }

    /**
     * Reports used and total bytes of the phone's storage.
     */
    @Override
    public void getMemoryInformation(String id, ResultCallback<SpanResult> callback) {
        VolumeInfo volume = VolumeInfo.of(Environment.getExternalStorageDirectory());
        callback.onSuccess(new SpanResult(id, new Span(volume.getUsedBytes(), volume.getTotalBytes())));
    }

    /**
     * The phone's storage is always writable for the app.
     */
    @Override
    public void testWritePermissions(String id, FileItem folder, ResultCallback<CreatedFolder> callback,
                                     androidx.appcompat.app.AppCompatActivity activity) {
        callback.onSuccess(new CreatedFolder(id));
    }
}
