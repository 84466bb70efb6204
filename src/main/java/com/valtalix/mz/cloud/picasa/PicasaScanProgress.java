/*
 * Scans a Picasa account for its photo list. After signing in, it reads the user feed and hands it
 * to the scanner for the storage figures. On the first scan it makes sure the upload and backup
 * albums exist. It then walks each album entry, records the album's update time, and turns the
 * photos of every album except the backup album into MetadataEntity objects passed to found. Every
 * failure returns null.
 */
package com.valtalix.mz.cloud.picasa;

import android.content.Context;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudScanProgress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The scan dialog of Picasa (cloud type 5): reads the user's feed (quota and albums), then each
 * album's photos but those of the MemoryZone backup album; a photo's album id is kept as its
 * description, which delete uses. The folder hash is the feed's update time.
 */
public final class PicasaScanProgress extends CloudScanProgress {
    /**
     * Set only in newScanner, so scan depends on newScanner having run first.
     */
    private PicasaScanner mPicasaScanner;

    public PicasaScanProgress(Context context, boolean isRescan) {
        super(context, 5, isRescan, R.drawable.icon_picasa);
    }

    @Override
    protected AbstractCloudScanner newScanner() {
        mPicasaScanner = new PicasaScanner(getContext());
        return mPicasaScanner;
    }

    @Override
    protected String scan() {
        PicasaManager manager = PicasaManager.getInstance();
        if (manager.renewAuthenticate(getContext(), true) != 1) {
            return null;
        }
        Document feed = manager.getUserMetadata(getContext());
        if (feed == null) {
            return null;
        }
        mPicasaScanner.setUserMetadata(feed);
        mPicasaScanner.getTotalStorageInfo();
        // A missing fourth key triggers the album setup. The feed is fetched again afterwards, so
        // albums made here appear in the walk below.
        if (manager.getKeys(getContext())[3] == null) {
            // the first scan makes the albums that uploads and backups go to
            String mmm = CloudConstants.MMM_FOLDER_FOR_CLOUD;
            for (String album : new String[] { mmm, mmm + " backup" }) {
                if (manager.getMmmAlbumId(getContext(), album) == null) manager.createAlbum(getContext(), album);
            }
            manager.setMmmAlbumInfo(getContext(), manager.getMmmAlbumId(getContext(), mmm),
                    manager.getMmmAlbumId(getContext(), mmm + " backup"));
            feed = manager.getUserMetadata(getContext());
        }
        String backupAlbumId = manager.getKeys(getContext())[4];
        try {
            // The default DocumentBuilderFactory is not namespace-aware, so prefixed names such as
            // gphoto:id are matched literally as tag names.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            NodeList albums = feed.getElementsByTagName("entry");
            // Cancelling ends the walk early; postScan still runs afterwards and the feed's update
            // text is still returned.
            for (int i = 0; i < albums.getLength() && !isCancelled(); i++) {
                String albumId = text((Element) albums.item(i), "gphoto:id");
                // each album's update time, which isRequireScanning compares
                Utils.setHashDifferent(getContext(), 5, albumId, text((Element) albums.item(i), "updated"));
                if (albumId == null || albumId.equals(backupAlbumId)) {
                    continue;
                }
                String[] photos = manager.getStringPhotosByAlbumId(getContext(), null, albumId, -1, -1);
                // Each string except the last is completed with a closing </entry> tag and parsed
                // on its own; a null array or a single-element array yields no photos.
                for (int j = 0; photos != null && j < photos.length - 1; j++) {
                    Element photo = (Element) builder.parse(new ByteArrayInputStream((photos[j] + "</entry>").getBytes("UTF-8")))
                            .getElementsByTagName("entry").item(0);
                    found(entity(photo, albumId));
                }
            }
        } catch (Exception e) {
            // Any parse, I/O or number error in any album ends the whole scan with null, and
            // postScan is skipped.
            return null;
        }
        postScan();
        String updated = text(feed.getDocumentElement(), "updated");
        // A feed with no updated element gives an empty string rather than null, so it still
        // counts as success.
        return updated != null ? updated : "";
    }

    /**
     * A missing size or timestamp becomes 0, but text that is not a number throws, and scan's
     * catch turns that into a failed scan.
     */
    private static MetadataEntity entity(Element photo, String albumId) {
        MetadataEntity entity = new MetadataEntity();
        entity.setCloudId(text(photo, "gphoto:id"));
        entity.setFileName(text(photo, "title"));
        entity.setDescription(albumId);
        String size = text(photo, "gphoto:size");
        entity.setBytes(size != null ? Long.parseLong(size) : 0);
        String time = text(photo, "gphoto:timestamp");
        entity.setModifiedDate(time != null ? Long.parseLong(time) : 0);
        NodeList content = photo.getElementsByTagName("content");
        if (content.getLength() > 0) {
            entity.setCloudFilePath(((Element) content.item(0)).getAttribute("src"));
        }
        NodeList thumbnails = photo.getElementsByTagName("media:thumbnail");
        if (thumbnails.getLength() > 0) {
            entity.setCloudThumbnailPath(((Element) thumbnails.item(0)).getAttribute("url"));
        }
        return entity;
    }

    /** The text of the first element of that name under element, or null. */
    private static String text(Element element, String name) {
        // getElementsByTagName searches all descendants in document order, so a match inside a
        // nested element can win over a later direct child.
        NodeList nodes = element.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return null;
        }
        // An empty element has no first child and gives null; an element whose first child is
        // another element also gives null, since elements have no node value.
        Node first = nodes.item(0).getFirstChild();
        return first != null ? first.getNodeValue() : null;
    }
}
