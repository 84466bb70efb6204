/*
 * Unchangeable description of one file or folder, keyed by its Uri. The constructors fill the same
 * fourteen fields from different sources: raw values, a java.io.File, a libaums UsbFile, or
 * another IFileMetadata under a new Uri. Fields a source does not provide get defaults, and -1.0
 * coordinates with a false GPS flag mean no location. The Uri is kept as a string and parsed on
 * each getUri call, and equality, hashing, ordering and getKey all depend on it alone.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;

import com.github.mjdev.libaums.fs.UsbFile;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FileMetadata implements IFileMetadata
{

    /**
     * Holds the Uri's string form; equals and hashCode compare this string directly, so two Uris
     * with the same text are equal.
     */
    private final String mUri;
    private final String mName;
    private final long mSize;
    private final long mCreatedDate;
    private final long mModifiedDate;
    private final long mOpenedDate;
    private final FileType mType;
    private final boolean mIsFavorite;
    private final String mExternalId;
    private final boolean mIsGoogleDoc;
    private final String locationName;
    private final double latitude;
    private final double longitude;
    private final boolean isGPSInfoExists;

    public FileMetadata(Uri uri, String name, long size, long createdDate, long modifiedDate, long openedDate,
                        FileType type, boolean isFavorite)
    {
        // Delegates with no external id, no Google Doc flag, no location name and the no-GPS
        // coordinate defaults.
        this(uri, name, size, createdDate, modifiedDate, openedDate, type, isFavorite, null, false, null, -1.0, -1.0, false);
    }

    /**
     * Size-and-type-only form: the name is empty, every date is 0 and the item is not a favorite.
     */
    public FileMetadata(Uri uri, long size, FileType type)
    {
        mUri = uri.toString();
        mName = "";
        mSize = size;
        mCreatedDate = 0;
        mModifiedDate = 0;
        mOpenedDate = 0;
        mType = type;
        mIsFavorite = false;
        mExternalId = "";
        mIsGoogleDoc = false;
        locationName="";
        latitude=-1.0;
        longitude=-1.0;
        isGPSInfoExists=false;
    }

    /**
     * Name-only form with type ALL, size and dates 0, and no location.
     */
    public FileMetadata(String name){
        this.mUri = "";
        this.mName = name;
        mSize = 0;
        mCreatedDate = 0;
        mModifiedDate = 0;
        mOpenedDate = 0;
        mType = FileType.ALL;
        mIsFavorite = false;
        mExternalId = "";
        mIsGoogleDoc = false;
        locationName="";
        latitude=-1.0;
        longitude=-1.0;
        isGPSInfoExists=false;
    }

    /**
     * Keeps the given location name but sets no coordinates, so isGPSInfoExists is false.
     */
    public FileMetadata(Uri uri, String name, long size, long createdDate, long modifiedDate, long openedDate,
                        FileType type, boolean isFavorite, String externalId, boolean isGoogleDoc, String locationName) {
        mUri = uri.toString();
        mName = name;
        mSize = size;
        mCreatedDate = createdDate;
        mModifiedDate = modifiedDate;
        mOpenedDate = openedDate;
        mType = type;
        mIsFavorite = isFavorite;
        mExternalId = externalId;
        mIsGoogleDoc = isGoogleDoc;
        this.locationName = locationName;
        latitude=-1.0;
        longitude=-1.0;
        isGPSInfoExists=false;
    }

    /**
     * Takes every field as given, with no checks on the coordinates.
     */
    public FileMetadata(Uri uri, String name, long size, long createdDate, long modifiedDate, long openedDate,
                        FileType type, boolean isFavorite, String externalId, boolean isGoogleDoc, String locationName,double latitude,
                        double longitude,boolean isGPSInfoExists)
    {
        mUri = uri.toString();
        mName = name;
        mSize = size;
        mCreatedDate = createdDate;
        mModifiedDate = modifiedDate;
        mOpenedDate = openedDate;
        mType = type;
        mIsFavorite = isFavorite;
        mExternalId = externalId;
        mIsGoogleDoc = isGoogleDoc;
        this.locationName = locationName;
        this.latitude=latitude;
        this.longitude=longitude;
        this.isGPSInfoExists=isGPSInfoExists;
    }

    public FileMetadata(Uri uri, UsbFile usbFile, String locationName, double latitude, double longitude,
                        boolean isGPSInfoExists)
    {
        mUri = uri.toString();
        // Name without the file extension
        mName = FilenameUtils.getBaseName(usbFile.getName());
        // Directories report size 0 rather than the libaums length. A file's type comes from the
        // text after the last dot, so "a.tar.gz" gives "gz".
        mSize = usbFile.isDirectory() ? 0 : usbFile.getLength();
        mCreatedDate = usbFile.createdAt();
        mModifiedDate = usbFile.lastModified();
        mOpenedDate = 0;
        mType = usbFile.isDirectory() ? FileType.FOLDER : FileType.fromExtension(FilenameUtils.getExtension(usbFile.getName()));
        // Looks up the favorite flag in the DataManager instance by Uri, so building this object
        // reads from that singleton.
        mIsFavorite = DataManager.getInstance().isFavorite(uri);
        mExternalId = null;
        mIsGoogleDoc = false;
        this.locationName = locationName;
        this.longitude=longitude;
        this.latitude=latitude;
        this.isGPSInfoExists=isGPSInfoExists;
    }

    public FileMetadata(Uri uri, UsbFile usbFile)
    {
        mUri = uri.toString();
        // Unlike the USB constructor that takes a location, this keeps the full name with its
        // extension, so "song.mp3" stays "song.mp3" rather than becoming "song".
        mName = usbFile.getName();
        mSize = usbFile.isDirectory() ? 0 : usbFile.getLength();
        mCreatedDate = usbFile.createdAt();
        mModifiedDate = usbFile.lastModified();
        mOpenedDate = 0;
        mType = usbFile.isDirectory() ? FileType.FOLDER : FileType.fromExtension(FilenameUtils.getExtension(usbFile.getName()));
        mIsFavorite = DataManager.getInstance().isFavorite(uri);
        mExternalId = null;
        mIsGoogleDoc = false;
        locationName=null;
        longitude=-1.0;
        latitude=-1.0;
        isGPSInfoExists=false;
    }

    public FileMetadata(Uri uri, File file)
    {
        mUri = uri.toString();
        mName = file.getName();
        mSize = file.length();
        // java.io.File exposes no creation time, so the last-modified time fills both dates.
        mCreatedDate = file.lastModified();
        mModifiedDate = file.lastModified();
        mOpenedDate = 0;
        mType = file.isDirectory() ? FileType.FOLDER : FileType.fromExtension(FilenameUtils.getExtension(file.getName()));
        // Favorite status is not looked up for local files and is false here.
        mIsFavorite = false;
        mExternalId = null;
        mIsGoogleDoc = false;
        locationName=null;
        longitude=-1.0;
        latitude=-1.0;
        isGPSInfoExists=false;
    }

    /**
     * Same as the File constructor, but the caller supplies the size in place of file.length().
     */
    public FileMetadata(Uri uri, long size, File file){
        mUri = uri.toString();
        mName = file.getName();
        mSize = size;
        mCreatedDate = file.lastModified();
        mModifiedDate = file.lastModified();
        mOpenedDate = 0;
        mType = file.isDirectory() ? FileType.FOLDER : FileType.fromExtension(FilenameUtils.getExtension(file.getName()));
        mIsFavorite = false;
        mExternalId = null;
        mIsGoogleDoc = false;
        locationName=null;
        longitude=-1.0;
        latitude=-1.0;
        isGPSInfoExists=false;
    }

    /**
     * Copies another metadata's values under a new Uri; the external id is not carried over and
     * becomes null.
     */
    public FileMetadata(IFileMetadata fileMetadata, Uri uri)
    {
        mUri = uri.toString();
        mName = fileMetadata.getName();
        mSize = fileMetadata.getSize();
        mCreatedDate = fileMetadata.getCreatedDate();
        mModifiedDate = fileMetadata.getModifiedDate();
        mOpenedDate = fileMetadata.getOpenedDate();
        mType = fileMetadata.getType();
        mIsFavorite = fileMetadata.isFavorite();
        mExternalId = null;
        mIsGoogleDoc = fileMetadata.isGoogleDoc();
        this.locationName = fileMetadata.getLocation();
        this.latitude=fileMetadata.getLatitude();
        this.longitude=fileMetadata.getLongitude();
        this.isGPSInfoExists=fileMetadata.isGPSInfoExists();
    }

    @Override
    public String getName() {
        // Falls back to the Uri's last path segment when no name was given, so a null name with a
        // Uri ending in /docs/a.txt yields a.txt. An empty name is returned as it is.
        return mName != null ? mName : getUri().getLastPathSegment();
    }

    @Override
    public Uri getUri() {
        // Parses the stored string on each call, so each call returns a new Uri object.
        return Uri.parse(mUri);
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public long getCreatedDate() {
        return mCreatedDate;
    }

    @Override
    public long getModifiedDate() {
        return mModifiedDate;
    }

    @Override
    public long getOpenedDate() {
        return mOpenedDate;
    }

    @Override
    public FileType getType() {
        return mType;
    }

    @Override
    public boolean isFavorite() {
        return mIsFavorite;
    }

    @Override
    public String getExternalId() {
        return mExternalId;
    }

    @Override
    public boolean isGoogleDoc() {
        return mIsGoogleDoc;
    }

    @Override
    public String getLocation(){
        return locationName;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean isGPSInfoExists() {
        return isGPSInfoExists;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Requires the exact same class, so a FileOperationFileMetadata or FileRootMetadata with
        // the same Uri is never equal to this object.
        if (o == null || getClass() != o.getClass()) return false;

        FileMetadata that = (FileMetadata) o;

        return mUri != null ? mUri.equals(that.mUri) : that.mUri == null;

    }

    @Override
    public int hashCode()
    {
        return mUri != null ? mUri.hashCode() : 0;
    }

    @Override
    public int compareTo(IFileMetadata o)
    {
        // Orders by Uri, which android.net.Uri compares by its string form, so this accepts any
        // IFileMetadata that has a Uri.
        return getUri().compareTo(o.getUri());
    }

    @Override
    public Object getKey()
    {
        // Supplies the parsed Uri as the key, consistent with equals and compareTo.
        return getUri();
    }
}
