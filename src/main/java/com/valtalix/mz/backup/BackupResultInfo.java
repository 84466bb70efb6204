/*
 * Collects the outcome of one backup run: per-type counts and byte sizes, status, dates, category,
 * storage type, an XML metadata document and the list of backed-up MetadataEntity items. The
 * per-type totals are built from that list. setBackedUpList installs a list and recomputes the
 * totals at once through calculateSummary. addBackupEntity only edits the list, so callers must
 * run calculateSummary themselves to get current totals. Most fields are public as well as exposed
 * through getters and setters, so they can also be written directly with no recalculation.
 */
package com.valtalix.mz.backup;

import com.valtalix.mz.MetadataEntity;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;

public class BackupResultInfo {

	@SuppressWarnings("unused")
	private static final String TAG = BackupResultInfo.class.getSimpleName();
	
	public Document metadataDocument;
	public long exceedSizeCount;
	
	public long[] errorCountPrevious = new long[8];
	
	public long[] errorCount = new long[8];
	public int status;
	public long lastdate;
	public long nextdate;
	public int category;

	public int storageType;
	public long totalSize;
	public long audioCount;
	public long imageCount;
	public long videoCount;
	public long textCount;
	public long appCount;
	public long contactCount;

	public long msgCount;

	public long audioSize;
	public long imageSize;
	public long videoSize;
	public long textSize;
	public long appSize;
	public long contactSize;
	public long msgSize;
	public String msg;
	
	private MetadataEntity contactEntry;
	private MetadataEntity msgEntry;
	
	private List<MetadataEntity> backedUpList;

	/**
	 * Both constructors start with an empty list, so addBackupEntity and calculateSummary can run
	 * at once. This one also records the storage type, which the no-argument form leaves at 0.
	 */
	public BackupResultInfo(int type) {
		super();
		storageType = type;
		backedUpList = new ArrayList<MetadataEntity>();
	}

	public BackupResultInfo() {
		super();
		backedUpList = new ArrayList<MetadataEntity>();
	}

	public Document getMetadataDocument() {
		return metadataDocument;
	}

	public void setMetadataDocument(Document metadataDocument) {
		this.metadataDocument = metadataDocument;
	}
	
	public long getExceedSizeCount() {
		return exceedSizeCount;
	}

	public void setExceedSizeCount(long exceedSizeCount) {
		this.exceedSizeCount = exceedSizeCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getLastdate() {
		return lastdate;
	}

	public void setLastdate(long lastdate) {
		this.lastdate = lastdate;
	}

	public long getNextdate() {
		return nextdate;
	}

	public void setNextdate(long nextdate) {
		this.nextdate = nextdate;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getStorageType() {
		return storageType;
	}

	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long size) {
		this.totalSize = size;
	}

	public long getAudioCount() {
		return audioCount;
	}

	public void setAudioCount(long audioCount) {
		this.audioCount = audioCount;
	}

	public long getImageCount() {
		return imageCount;
	}

	public void setImageCount(long imageCount) {
		this.imageCount = imageCount;
	}

	public long getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(long videoCount) {
		this.videoCount = videoCount;
	}

	public long getTextCount() {
		return textCount;
	}

	public void setTextCount(long textCount) {
		this.textCount = textCount;
	}

	public long getAppCount() {
		return appCount;
	}

	public void setAppCount(long appCount) {
		this.appCount = appCount;
	}

	public long getContactCount() {
		return contactCount;
	}

	public void setContactCount(long contactCount) {
		this.contactCount = contactCount;
	}

	public long getMessageCount() {
		return msgCount;
	}

	public void setMessageCount(long msgCount) {
		this.msgCount = msgCount;
	}
	
	public long getAudioSize() {
		return audioSize;
	}

	public void setAudioSize(long audioSize) {
		this.audioSize = audioSize;
	}

	public long getImageSize() {
		return imageSize;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public long getTextSize() {
		return textSize;
	}

	public void setTextSize(long textSize) {
		this.textSize = textSize;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public long getContactSize() {
		return contactSize;
	}

	public void setContactSize(long contactSize) {
		this.contactSize = contactSize;
	}

	public long getMessageSize() {
		return msgSize;
	}

	public void setMessageSize(long msgSize) {
		this.msgSize = msgSize;
	}

	public MetadataEntity getContact() {
		return contactEntry;
	}

	public void setContact(MetadataEntity metaEntry) {
		this.contactEntry = metaEntry;
	}

	public MetadataEntity getMessage() {
		return msgEntry;
	}

	public void setMessage(MetadataEntity metaEntry) {
		this.msgEntry = metaEntry;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it leave the totals stale until
	 * calculateSummary runs again.
	 */
	public List<MetadataEntity> getBackedUpList() {
		return backedUpList;
	}

	/**
	 * The list must be non-null, because calculateSummary iterates it at once and would throw
	 * NullPointerException. The reference is kept as given, so later outside edits to it show up
	 * here.
	 */
	public void setBackedUpList(List<MetadataEntity> backedUpList) {
		this.backedUpList = backedUpList;
		calculateSummary();
	}

	/*
	 * Match code 1 appends the entity to the backed-up list; codes 2 and 3
	 * replace the entry with the same converted path, or append if there is none.
	 */
	public void addBackupEntity(long match, MetadataEntity localEntity) {
		// With a null list the entity is dropped, and a match value other than 1, 2 or 3 also
		// leaves the list unchanged.
		if (backedUpList != null) {
		    if (match == 1L) {
		        backedUpList.add(localEntity);
		    } else if (match == 3L || match == 2L) {
		        // A null converted path never matches, so such an entity is appended. When several
		        // entries share a path, only the first one is replaced.
		        int location = findEntity(localEntity.getConvertedFilePath());
		        if (location >= 0) {
		            backedUpList.set(location, localEntity);
		        } else {
		            backedUpList.add(localEntity);
		        }
		    } 
		}
	}

	/**
	 * Scans the list in order and returns the index of the first entry whose converted path equals
	 * uniqueValue. It returns -1 when uniqueValue is null or nothing matches, and entries with a
	 * null path never match.
	 */
	private int findEntity(String uniqueValue) {
		int nRet = (-1);
		if (uniqueValue != null) {
			for (int i =0; i<backedUpList.size(); i++) {
				MetadataEntity item = backedUpList.get(i);
				String itemUnique = item.getConvertedFilePath();
				if (itemUnique!=null && itemUnique.equals(uniqueValue)) {
					nRet = i;
					break;
				}
			}
		}
		
		return nRet;
	}
	
	/**
	 * Rebuilds the per-type figures in one pass over the list, keyed on file type: 0 audio, 1
	 * image, 2 video, 3 text, 4 app, 6 contact, 7 message. Any other type, including 5, is counted
	 * nowhere. For example, one type-1 entity of 100 bytes and one type-2 entity of 50 bytes end
	 * with imageCount 1, imageSize 100, videoCount 1 and videoSize 50.
	 */
	public void calculateSummary(){
		totalSize = 0;
		audioCount = 0;
		imageCount = 0;
		videoCount = 0;
		textCount = 0;
		audioSize = 0;
		imageSize = 0;
		videoSize = 0;
		textSize = 0;
		for (MetadataEntity entity : backedUpList) {
			int fileType = entity.getFileType();
			long size = entity.getFileSize();
			if (fileType == 0) {
				audioCount++;
				audioSize += size;
			} else if (fileType == 1) {
				imageCount++;
				imageSize += size;
			} else if (fileType == 2) {
				videoCount++;
				videoSize += size;
			} else if (fileType == 3) {
				textCount++;
				textSize += size;
			} else if (fileType == 4) {
				appCount++;
				appSize += size;
			} else if (fileType == 6) {
				contactCount++;
				contactSize += size;
			} else if (fileType == 7) {
				msgCount++;
				msgSize += size;
			}
		}
		
		// totalSize is the sum of the seven per-type size fields as they stand after the loop, not
		// a separate running total.
		totalSize = audioSize+imageSize+videoSize+textSize+appSize+contactSize+msgSize;
	}
}
