package album;

import java.io.Serializable;

import files.IFileItem;

/**
 * One item per media category. Getters return the stored references as given.
 */
public class MediaCategories implements Serializable {

    private final IFileItem photos;
    private final IFileItem videos;
    private final IFileItem audio;
    private final IFileItem documents;
    private final IFileItem apps;
    private final IFileItem contacts;

    public MediaCategories(IFileItem photos, IFileItem videos, IFileItem audio, IFileItem documents, IFileItem apps, IFileItem contacts) {
        this.photos = photos;
        this.videos = videos;
        this.audio = audio;
        this.documents = documents;
        this.apps = apps;
        this.contacts = contacts;
    }

    public IFileItem getAudio() {
        return audio;
    }

    public IFileItem getContacts() {
        return contacts;
    }

    public IFileItem getApps() {
        return apps;
    }

    public IFileItem getVideos() {
        return videos;
    }

    public IFileItem getPhotos() {
        return photos;
    }

    public IFileItem getDocuments() {
        return documents;
    }
}
