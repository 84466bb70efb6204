/*
 * Pairs a request key with the media files one social media source returned; the fields are final,
 * set once in the constructor and only read back.
 */
package result;

import album.MediaFile;
import java.util.List;
import model.SocialMediaSource;

/**
 * The media files fetched from one social media source.
 */
public class MediaListResult {

    private final String key;
    private final List<MediaFile> files;
    private final SocialMediaSource source;

    public MediaListResult(String key, List<MediaFile> files, SocialMediaSource source) {
        this.key = key;
        this.files = files;
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public List<MediaFile> getFiles() {
        return files;
    }

    public SocialMediaSource getSource() {
        return source;
    }
}
