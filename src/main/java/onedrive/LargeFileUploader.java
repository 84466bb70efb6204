package onedrive;

import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.UploadSession;
import com.microsoft.graph.options.Option;

import java.io.InputStream;
import java.util.List;

/**
 * Uploads a stream in chunks to a OneDrive upload session and reports the created item. No
 * OneDrive service is reached from this build, so every upload ends in failure.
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
        callback.failure(new ClientException("OneDrive service is not available", null, GraphErrorCodes.ServiceNotAvailable));
    }
}
