/*
 * Groups six FileItem entries, one each for photos, videos, audio, documents, apps and contacts,
 * set once in the constructor and returned unchanged by the getters.
 */
package album;

import java.io.Serializable;


public class MediaCategories implements Serializable {

    private final FileItem photos;
    private final FileItem videos;
    private final FileItem audio;
    private final FileItem documents;
    private final FileItem apps;
    private final FileItem contacts;

    /**
     * Any argument may be null; nothing here checks them.
     */
    public MediaCategories(FileItem photos, FileItem videos, FileItem audio, FileItem documents, FileItem apps, FileItem contacts) {
        this.photos = photos;
        this.videos = videos;
        this.audio = audio;
        this.documents = documents;
        this.apps = apps;
        this.contacts = contacts;
    }

    public FileItem getAudio() {
        return audio;
    }

    public FileItem getContacts() {
        return contacts;
    }

    public FileItem getApps() {
        return apps;
    }

    public FileItem getVideos() {
        return videos;
    }

    public FileItem getPhotos() {
        return photos;
    }

    public FileItem getDocuments() {
        return documents;
    }
}
