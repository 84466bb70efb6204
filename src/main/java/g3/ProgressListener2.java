package g3;

/**
 * Told how many bytes of a transfer are done out of the total.
 */
public interface ProgressListener2 {

    void onProgress(long current, long total);
}
