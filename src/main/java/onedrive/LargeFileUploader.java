/*
 * Streams a known number of bytes to a OneDrive upload session one chunk at a time. It reports
 * progress after each chunk and the finished item once the service returns it, and errors reach
 * the same callback as failures.
 */
package onedrive;

import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.extensions.ChunkedUploadRequest;
import com.microsoft.graph.extensions.DriveItem;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.UploadSession;
import com.microsoft.graph.options.Option;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Uploads a stream in chunks to a OneDrive upload session and reports the created item.
 */
public class LargeFileUploader<T> {

    private final UploadSession session;
    private final IGraphServiceClient client;
    private final InputStream stream;
    private final long size;
    private final Class<T> resultClass;

    public LargeFileUploader(UploadSession session, IGraphServiceClient client, InputStream stream, long size, Class<T> resultClass) {
        this.session = session;
        this.client = client;
        this.stream = stream;
        this.size = size;
        this.resultClass = resultClass;
    }

    public void upload(List<Option> options, IProgressCallback<T> callback, int... chunkSize) {
        // Only the first chunkSize value is used, and one buffer is reused for every chunk.
        byte[] chunk = new byte[chunkSize[0]];
        try {
            for (long begin = 0; ; ) {
                // The last chunk is shorter: with a size of 10 MB and 4 MB chunks, the lengths are
                // 4, 4 and 2 MB at offsets 0, 4 and 8 MB.
                int length = (int) Math.min(chunk.length, size - begin);
                IOUtils.readFully(stream, chunk, 0, length);
                DriveItem item = new ChunkedUploadRequest(session.uploadUrl, client, options, chunk, length, begin, size).upload();
                begin += length;
                callback.progress(begin, size);
                // The service answers with the item only after the final chunk; until then the
                // loop keeps reading.
                if (item != null) {
                    callback.success(resultClass.cast(item));
                    return;
                }
            }
        } catch (IOException e) {
            callback.failure(new ClientException(e.getMessage(), e, GraphErrorCodes.UploadSessionFailed));
        } catch (ClientException e) {
            callback.failure(e);
        }
    }
}
