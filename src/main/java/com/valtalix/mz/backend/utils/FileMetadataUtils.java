package com.valtalix.mz.backend.utils;

import album.FileItem;
import model.FileCategory;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.DocumentType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileMetadataUtils {

    private static FileMetadataUtils fileMetadataUtils;

    /**
     * Lazy singleton without locking; two threads calling this at once could each create an
     * instance.
     */
    public static FileMetadataUtils getInstance() {
        if (fileMetadataUtils == null) {
            fileMetadataUtils = new FileMetadataUtils();
        }
        return fileMetadataUtils;
    }

    public void sort(List<IFileMetadata> list, final SortField sortField, final SortOrder sortOrder) {
        Collections.sort(list, new Comparator<IFileMetadata>() {
            @Override
            public int compare(IFileMetadata lhs, IFileMetadata rhs) {
                int result = 0;
                switch (sortField) {
                    case NAME:
                        // Name order ignores case, so "apple" and "Apple" compare equal and keep
                        // their input order, since Collections.sort is stable.
                        result = lhs.getName().compareToIgnoreCase(rhs.getName());
                        break;
                    case SIZE:
                        result = compareLong(lhs.getSize(), rhs.getSize());
                        break;
                    case DATE_MODIFIED:
                        result = compareLong(lhs.getModifiedDate(), rhs.getModifiedDate());
                        break;
                }
                // Descending order just negates the ascending result; ties stay at 0, so equal
                // items keep their order either way.
                return (sortOrder == SortOrder.ASCENDING ? 1 : -1) * result;
            }
        });
    }

    public boolean isMapperFile(IFileMetadata fileMetaData) {
        try {
            // Only a non-null uri is read; a null getLastPathSegment() throws inside the try and
            // ends as false.
            if (fileMetaData != null && fileMetaData.getUri() != null)
                return fileMetaData.getUri().getLastPathSegment().equalsIgnoreCase(".sandisk_backup_mapper.txt");
        } catch (Exception e) {
            // Any failure reading the uri means it is not the mapper file
        }
        return false;
    }

    /**
     * Returns -1, 0 or 1 rather than lhs - rhs, which could overflow int or lose sign when cast
     * from long.
     */
    private int compareLong(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public int getPlaceholderRes(IFileMetadata metaData) {
        // Stays -1 when the type matches no case, so callers must treat -1 as no drawable.
        int placeholderRes = -1;
        switch (metaData.getType()) {
            case IMAGE:
                placeholderRes = R.drawable.photo;
                break;
            case AUDIO:
                placeholderRes = R.drawable.music;
                break;
            case VIDEO:
                placeholderRes = R.drawable.video;
                break;
            case DOCUMENTS:
                // The extension comes from the full uri string, so a query or fragment after the
                // name would become part of it.
                DocumentType documentType = DocumentType.fromExtension(FilenameUtils.getExtension(metaData.getUri().toString()));
                switch (documentType) {
                    case DOC:
                        placeholderRes = R.drawable.doc;
                        break;
                    case PDF:
                        placeholderRes = R.drawable.pdf;
                        break;
                    case TEXT:
                        placeholderRes = R.drawable.txt;
                        break;
                    case XLS:
                        placeholderRes = R.drawable.xls;
                        break;
                    case PPT:
                        placeholderRes = R.drawable.ppt;
                        break;
                    // Any document extension outside the five listed falls back to the generic
                    // document icon.
                    default:
                        placeholderRes = R.drawable.another_doc;
                }
                break;
            case APPS:
                placeholderRes = R.drawable.apps;
                break;
            case ZIP:
                placeholderRes = R.drawable.zip;
                break;
            case MISC:
                placeholderRes = R.drawable.misc;
                break;
            case FOLDER:
                placeholderRes = R.drawable.folder;
                break;
        }
        return placeholderRes;
    }

  /** The file as the newest generation's services and screens count it. */
  public static FileItem toFileItem(IFileMetadata fileMetadata) {
    FileCategory category = fileMetadata.getType() == null ? FileCategory.MISC : FileCategory.valueOf(fileMetadata.getType().name());
    return new FileItem(fileMetadata.getUri(), fileMetadata.getSize(), category, null);
  }
}
