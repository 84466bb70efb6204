/*
 * Saves the outcome of a backup as an XML document and reads it back for the status screens and
 * for restore. setLastBackupInfo builds a backupResult tree from a BackupResultInfo, writes it
 * with createXml to a path chosen by getXmlFilePath and getXmlFileName, and for storage types
 * above 1 hands the written file to the backup manager to upload. Reads go through
 * getLastBackupDocument, which picks either the cloud download or the local file by storage type,
 * and then through getBackupResultInfo, getRestoreList and the list helpers, which query the tree
 * with XPath. Storage type 1 is local storage, types of 2 and above go through the cloud managers,
 * and lower values give no file path.
 */
package com.valtalix.mz.backup;

import android.content.Context;
import android.util.Log;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudManagerFactory;
import com.valtalix.mz.cloud.ICloudManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BackupFilesMetadata {
	private static final String TAG = BackupFilesMetadata.class.getSimpleName();

	/**
	 * Element names of the result document; each is a direct child of the backupResult root except
	 * backupKind, which repeats once per kind of content.
	 */
	public static final String NODE_BACKUP_RESULT = "backupResult";
	public static final String NODE_BACKUP_STATUS = "status";
	public static final String NODE_LAST_DATE = "lastDate";
	public static final String NODE_NEXT_DATE = "nextDate";
	public static final String NODE_MEMORY_TYPE = "memoryType";
	public static final String NODE_BACKUP_TITLE = "backupTitle";
	public static final String NODE_BACKUP_SIZE = "backupSize";
	public static final String NODE_BACKUP_KIND = "backupKind";
	public static final String NODE_BACKUP_EXCEED_SIZE_COUNT = "exceedSizeCount";

	/**
	 * Attributes of each backupKind element; the element's text holds the item count and these
	 * attributes hold the kind number, byte size, error count and the cloud paths for contacts
	 * (uid) and messages (mid).
	 */
	public static final String ATTR_BACKUP_KIND = "kind";
	public static final String ATTR_BACKUP_SIZE = "size";
	public static final String ATTR_BACKUP_UID = "uid";
	public static final String ATTR_BACKUP_MID = "mid";
	public static final String ATTR_BACKUP_ERROR = "error";

	/**
	 * Child element names of each restore-candidate entry; getRestoreList requires all four of
	 * them before it accepts an entry.
	 */
	public static final String NODE_METADATA_UPDATE_DATE = "updateDate";
	public static final String NODE_METADATA_RESTORE_PATH = "restorePath";
	public static final String NODE_METADATA_SIZE = "size";
	public static final String NODE_METADATA_UNIQUE_VALUE = "uniqueValue";

	public static final String ATTR_METADATA_FILE_TYPE = "fileType";

	/**
	 * The restoreCandidates element holds one entry element per backed-up file.
	 */
	public static final String NODE_METADATA_RESTORE_CANDIDATES = "restoreCandidates";
	public static final String NODE_METADATA_ENTRY = "entry";

	/**
	 * Base file names; getXmlFileName picks one and, for cloud storage, puts a folder-name prefix
	 * in front of it.
	 */
	public static final String BACKUP_FILES_XML_NAME = "backup_metadata.xml";
	public static final String RESTORE_FILES_XML_NAME = "restore_metadata.xml";
	public static final String BACKUP_FILES_TXT_NAME = "backup_metadata.txt";
	public static final String RESTORE_FILES_TXT_NAME = "restore_metadata.txt";

	private AbstractBackupManager backupManager;

	public AbstractBackupManager getBackupManager() {
		return backupManager;
	}

	public void setBackupManager(AbstractBackupManager backupManager) {
		this.backupManager = backupManager;
	}

	/**
	 * Returns true only when the document was written and, for storage types above 1, the upload
	 * through backMgr returned code 1; a null result, an upload failure or any exception gives
	 * false.
	 */
	public boolean setLastBackupInfo(Context context, BackupResultInfo result, AbstractBackupManager backMgr) {
		Log.e("dbg1","setLastBackupInfo 0");
		boolean retVal = false;

		if (result == null) {
			retVal = false;
		} else {
			try {
				// Builds the whole tree in memory first, so nothing reaches the file until every
				// value has been added.
				Document document = DocumentHelper.createDocument();
				Log.e("dbg1","setLastBackupInfo 1");
				Element root = document.addElement(NODE_BACKUP_RESULT);

				// add status
				root.addElement(NODE_BACKUP_STATUS).addText(String.valueOf(result.status));

				// add lastDate
				root.addElement(NODE_LAST_DATE).addText(String.valueOf(result.lastdate));

				// add nextDate
				root.addElement(NODE_NEXT_DATE).addText(String.valueOf(result.nextdate));

				// add storage type
				root.addElement(NODE_MEMORY_TYPE).addText(String.valueOf(result.storageType));

				// add exceed size count
				root.addElement(NODE_BACKUP_EXCEED_SIZE_COUNT).addText(String.valueOf(result.exceedSizeCount));

				// add total size
				root.addElement(NODE_BACKUP_SIZE).addText(String.valueOf(result.totalSize));

				// One backupKind element is written for each of kinds 0, 1, 2, 3, 4, 6 and 7, and
				// result.errorCount is read at the same index as the kind number, so that array
				// needs at least 8 slots. Kind 5 is not written.
				Element backupKindElement = null;

				// add backupkind size and count.
				// add audio
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(0));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.audioSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[0]));
				backupKindElement.addText(String.valueOf(result.audioCount));

				// add image
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(1));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.imageSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[1]));
				backupKindElement.addText(String.valueOf(result.imageCount));

				// add video
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(2));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.videoSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[2]));
				backupKindElement.addText(String.valueOf(result.videoCount));


				// add text
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(3));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.textSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[3]));
				backupKindElement.addText(String.valueOf(result.textCount));

				// add app
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(4));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.appSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[4]));
				backupKindElement.addText(String.valueOf(result.appCount));

				//Contact
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(6));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.contactSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[6]));
				MetadataEntity contact = result.getContact();
				if (contact != null && contact.getCloudFilePath() != null) {
					backupKindElement.addAttribute(ATTR_BACKUP_UID, contact.getCloudFilePath());
				}
				backupKindElement.addText(String.valueOf(result.contactCount));

				//Message
				backupKindElement = root.addElement(NODE_BACKUP_KIND).addAttribute(ATTR_BACKUP_KIND, String.valueOf(7));
				backupKindElement.addAttribute(ATTR_BACKUP_SIZE, String.valueOf(result.msgSize));
				backupKindElement.addAttribute(ATTR_BACKUP_ERROR, String.valueOf(result.errorCount[7]));
				MetadataEntity message = result.getMessage();
				if (message != null && message.getCloudFilePath() != null) {
					Log.i(TAG, message.getCloudFilePath());
					backupKindElement.addAttribute(ATTR_BACKUP_MID, message.getCloudFilePath());
				}
				backupKindElement.addText(String.valueOf(result.msgCount));
				Log.e("dbg1","setLastBackupInfo 2");
				// add restore list
				Element backup = root.addElement(NODE_METADATA_RESTORE_CANDIDATES);

				// Each backed-up file becomes an entry element holding its restore path, modified
				// date, size and unique value, with its file type as an attribute; getRestoreList
				// reads these same fields back.
				List<MetadataEntity> backedUpList = result.getBackedUpList();
				for (MetadataEntity entity : backedUpList) {
					Element backupMetadataElement = backup.addElement(NODE_METADATA_ENTRY)
							.addAttribute(
									ATTR_METADATA_FILE_TYPE,
									String.valueOf(entity.getFileType()));
					backupMetadataElement
							.addElement(NODE_METADATA_RESTORE_PATH)
							.addText(entity.getConvertedFilePath());
					backupMetadataElement
							.addElement(NODE_METADATA_UPDATE_DATE)
							.addText(String.valueOf(entity.getModifiedDate()));
					backupMetadataElement.addElement(NODE_METADATA_SIZE).addText(
							String.valueOf(entity.getFileSize()));
					backupMetadataElement.addElement(NODE_METADATA_UNIQUE_VALUE).addText(entity.getUniqueValue());
				}

				// store xml file.
				String xmlPath = getXmlFilePath(context, result.storageType, 1);
				Log.e("dbg1","setLastBackupInfo xmlPath"+xmlPath);
				// For storage type 1 the file written here is the final copy. For cloud types it
				// is a copy in the cache directory that is uploaded next.
				if (createXml(document, result.storageType, xmlPath)) {
					Log.e("dbg1","setLastBackupInfo createXml  success");
					// cloud storages also upload the metadata file
					if (result.storageType > 1) {
						// Only the local path is set on the entity, and the file is passed to
						// backupFile as a metadata upload.
						MetadataEntity metadataEntity = new MetadataEntity();
						metadataEntity.setLocalFilePath(xmlPath);
						MetadataEntity returnEntity = backMgr.backupFile(metadataEntity, true, null);
						if (returnEntity != null && returnEntity.getReturnCode() == 1) {
							retVal = true;
						}
					} else {
						retVal = true;
					}
				}
			} catch (Exception e) {
				// Any failure while building, writing or uploading ends here, and false is
				// returned.
				Log.e("dbg1","setLastBackupInfo Exception e = "+e.toString());
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return retVal;
	}

	/**
	 * Example: storageType 3 gives the cache directory plus the prefixed name, storageType 1 gives
	 * the backup folder plus backup_metadata.xml, and storageType 0 or below leaves the path null.
	 */
	public static String getXmlFilePath(Context context, int storageType, int serviceMode) {
		String xmlPath = null;
		// The name is worked out first because it is the same for both cloud and local storage;
		// only the directory differs.
		String xmlName = getXmlFileName(storageType, serviceMode);
		if (storageType > 1) {
			xmlPath = context.getCacheDir().getPath() + File.separator + xmlName;
		} else if (storageType == 1) {
			xmlPath = com.valtalix.mz.Utils.getBackupFilePath() + File.separator + xmlName;
		}
		Log.e("dbg1","getXmlFilePath path = "+xmlPath);
		return xmlPath;
	}

	/**
	 * serviceMode 2 selects the restore file name; any other mode selects the backup file name.
	 */
	public static String getXmlFileName(int storageType, int serviceMode) {
		Log.e("dbg1","getXmlFileName memoryType="+storageType);
		StringBuilder sb = new StringBuilder();
		// Example: storageType 7 with serviceMode 2 gives the folder name for type 7, an
		// underscore and restore_metadata.txt. storageType 4 with mode 1 gives the folder name, an
		// underscore and backup_metadata.xml.
		if (storageType >= 2) {
			sb.append(CloudConstants.getDownloadFolderName(storageType)).append("_");
			if (storageType == 7) {
				if (serviceMode == 2) {
					sb.append(RESTORE_FILES_TXT_NAME);
				} else {
					sb.append(BACKUP_FILES_TXT_NAME);
				}
			} else {
				if (serviceMode == 2) {
					sb.append(RESTORE_FILES_XML_NAME);
				} else {
					sb.append(BACKUP_FILES_XML_NAME);
				}
			}
		} else {
			// Types below 2 always use backup_metadata.xml, whatever the mode, so local storage
			// has no separate restore file name.
			sb.append(BACKUP_FILES_XML_NAME);
		}
		Log.e("dbg1","getXmlFileName name.toString()="+sb.toString());
		return sb.toString();
	}

	/**
	 * Returns null for a null document; otherwise returns every backupKind element anywhere in the
	 * tree, in document order.
	 */
	public static List<Element> getLastBackupKindList(Document backupDocument) {
		List<Element> list = null;
		if (backupDocument != null) {
			list = backupDocument.selectNodes("//" + NODE_BACKUP_KIND);
		}
		return list;
	}

	/**
	 * To get list of last backup file elements.
	 *
	 * @param backupDocument - backup Document.
	 * @return list of restore file elements.
	 */
	public List<Element> getLastBackupFileList(Document backupDocument) {
		// Collects every entry element at any depth, including those under restoreCandidates; a
		// null document gives null.
		List<Element> list = null;
		if (backupDocument != null) {
			list = backupDocument.selectNodes("//" + NODE_METADATA_ENTRY);
		}
		return list;
	}

	/**
	 * To get list of last backup file elements.
	 *
	 * @param context         - current context
	 * @param memoryLocation- memory location where metadata file is located.
	 * @return list of restore file elements.
	 */
	public List<Element> getLastBackupFileList(
			Context context, int memoryLocation) {
		List<Element> list = null;
		// Loads the backup-mode document (serviceMode 1) from the given location before selecting
		// its entries, so this overload reaches the cloud for locations above 1.
		Document backupDocument = getLastBackupDocument(context, memoryLocation, 1);
		if (backupDocument != null) {
			list = backupDocument.selectNodes("//" + NODE_METADATA_ENTRY);
		}
		return list;
	}

	/**
	 * To get last backup information from document.
	 *
	 * @param context              - current context
	 * @param lastMemoryLocation - memory location where metadata file is located.
	 * @return the document of backup metadata.
	 */
	public static Document getLastBackupDocument(Context context, int lastMemoryLocation, int serviceMode) {
		Document backupDocument = null;
		// Locations above 1 go to the cloud manager; 1 and below go to the local file, where a
		// location that yields no path gives null.
		if (lastMemoryLocation > 1) {
			backupDocument = getCloudLastBackupDocument(context, lastMemoryLocation, serviceMode);
		} else {
			backupDocument = getLocalLastBackupDocument(context, lastMemoryLocation);
		}
		return backupDocument;
	}

	/**
	 * Returns null unless the cloud manager reports return code 1 and the downloaded file exists
	 * locally; authentication, download and parse errors are logged and give null.
	 */
	public static Document getCloudLastBackupDocument(Context context, int lastMemoryLocation, int serviceMode) {
		Document retVal = null;
		ICloudManager cloudManager = null;

		try {
			cloudManager = CloudManagerFactory.getCloudManager(lastMemoryLocation);

			// get metadata file from cloud
			cloudManager.renewAuthenticate(context, false);
			// The authentication is renewed before the metadata is downloaded, so that the request
			// uses current credentials; serviceMode picks between the backup and restore metadata.
			MetadataEntity returnEntity = cloudManager
					.getBackupMetadata(context, serviceMode);

			if (returnEntity != null) {
				if (returnEntity.getReturnCode() == 1) {
					String metadataFilePath = returnEntity.getLocalFilePath();
					File backupfile = new File(metadataFilePath);
					if (backupfile.exists()) {
						// Parses from the path the manager reports, not from getXmlFilePath, so
						// the file's location is decided by the cloud manager.
						SAXReader reader = createReader();
						retVal = reader.read(backupfile);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return retVal;
	}

	public static Document getLocalLastBackupDocument(Context context, int lastMemoryLocation) {
		Document retVal = null;
		File backupfile = null;
		FileInputStream inputStream = null;
		// Always asks for the backup-mode name (serviceMode 1); for locations below 1 the path is
		// null and the method returns null without touching the disk.
		String xmlPath = getXmlFilePath(context, lastMemoryLocation, 1);
		Log.e("dbg1","getLocalLastBackupDocument xmlPath = "+xmlPath);
		if (xmlPath == null) {
			retVal = null;
		} else {
			try {
				backupfile = new File(xmlPath);
				Log.e("dbg1","getLocalLastBackupDocument file.exists() = "+backupfile.exists());
				String path="/data/data/com.valtalix.mz/cache/";
				File f = new File(path);
				File[] files = f.listFiles();
				if (files != null) {
					Log.d("Files", "Size: "+ files.length);
					for (int i=0; i < files.length; i++)
					{
						Log.e("dbg1","FileName:" + files[i].getName());
					}
				}
				// A missing file is not an error here: retVal stays null and no message is shown.
				if (backupfile.exists()) {
					SAXReader reader = createReader();
					inputStream = new FileInputStream(backupfile);
					retVal = reader.read(inputStream);
				}
			} catch (FileNotFoundException e) {
				// Shows the user a short toast saying the metadata was not found, in addition to
				// the log entry.
				Log.e(TAG, e.getMessage(), e);
				Utils.showToastShort(context,
						context.getResources().getString(R.string.inform_backup_metadata_info_not_found));
			} catch (Exception e) {
				// unreadable metadata file is discarded
				if (backupfile != null && backupfile.exists()) {
					// Deleting a file that fails to parse means the next call finds no file and
					// returns null, instead of failing again on the same content.
					backupfile.delete();
				}
			} finally {
				// The stream is closed on every path once it has been opened, including after a
				// parse failure.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Creates a reader that never resolves external entities.
	 */
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		// Each external entity reference in a parsed file is answered with empty input, so nothing
		// outside the file is read while parsing.
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	/**
	 * Check whether the file restoring is in backing up table or not.
	 *
	 * @param lastBackupFileList - last backup file list.
	 * @param localPath          - the local path of file restoring
	 * @return true if the path is in the list.
	 */
	public boolean isContains(List<Element> lastBackupFileList,
							  String localPath) {
		// A linear scan that compares each entry's restorePath text exactly, with no trimming,
		// against localPath and stops at the first match; a null list or entries without
		// restorePath give false.
		boolean result = false;
		if (lastBackupFileList != null) {
			for (Element element : lastBackupFileList) {
				Node node = element
						.selectSingleNode(NODE_METADATA_RESTORE_PATH);
				if (node != null) {
					if (node.getText().equals(localPath)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns counts indexed by file type, for types 0 to 7; entries of other types are not
	 * counted, and a fileType that is not a number throws NumberFormatException to the caller.
	 */
	public long[] getLastBackupCount(Context context,
									 int lastMemoryLocation) {
		// Eight slots, so file type n is counted at index n; for example three entries of type 1
		// leave kindCount[1] at 3.
		long[] kindCount = new long[8];

		List<Element> lastbackupfileList = getLastBackupFileList(context, lastMemoryLocation);

		if (lastbackupfileList != null) {
			for (Element element : lastbackupfileList) {
				String kind = null;
				// get file type
				kind = element.valueOf("@" + ATTR_METADATA_FILE_TYPE);

				// The loop finds the slot whose index equals the parsed type; if the type is out
				// of range the entry falls through without being counted.
				for (int i = 0; i < 8; i++) {
					if (i == Integer.parseInt(kind)) {
						kindCount[i]++;
						break;
					}
				}
			}
		}
		return kindCount;
	}

	/**
	 * 백업에 대한 전반적인 정보를 가져온다.(BackupResultInfo로 변환)
	 *
	 * @param context                - current context.
	 * @param lastBackupMemoryType - last backup memory type.
	 * @return BackupResultInfo
	 */
	public static BackupResultInfo getBackupResultInfo(Context context,
													   int lastBackupMemoryType, boolean isLocalFlag, int serviceMode) {
		Document document = null;
		BackupResultInfo backupResultInfo = null;
		try {
			// isLocalFlag forces the local file even for cloud storage types, which reads the
			// cached copy kept by setLastBackupInfo, so no download takes place.
			if (isLocalFlag) {
				document = getLocalLastBackupDocument(
						context, lastBackupMemoryType);
			} else {
				document = getLastBackupDocument(context,
						lastBackupMemoryType, serviceMode);
			}

			// The result object is created before any field is parsed, so a parse error part-way
			// through returns it with only the earlier fields filled in; no document gives null.
			if (document != null) {
				backupResultInfo = new BackupResultInfo(
						lastBackupMemoryType);

				// Paths are relative to the document, so they select children of the backupResult
				// root; any element that is missing leaves its field at the value given by the
				// BackupResultInfo constructor.
				Node statusNode = document
						.selectSingleNode(NODE_BACKUP_RESULT
								+ '/' + NODE_BACKUP_STATUS);
				Node lastDateNode = document
						.selectSingleNode(NODE_BACKUP_RESULT
								+ '/' + NODE_LAST_DATE);
				Node nextDateNode = document
						.selectSingleNode(NODE_BACKUP_RESULT
								+ '/' + NODE_NEXT_DATE);
				Node storageTypeNode = document
						.selectSingleNode(NODE_BACKUP_RESULT
								+ '/' + NODE_MEMORY_TYPE);
				Node sizeNode = document
						.selectSingleNode(NODE_BACKUP_RESULT
								+ '/' + NODE_BACKUP_SIZE);
				Node exceedSizeCountNode = document
						.selectSingleNode(NODE_BACKUP_RESULT
								+ '/' + NODE_BACKUP_EXCEED_SIZE_COUNT);

				if (statusNode != null) {
					backupResultInfo.status = Integer
							.parseInt(statusNode.getText());
				}

				if (lastDateNode != null) {
					backupResultInfo.lastdate = Long
							.parseLong(lastDateNode.getText());
				}

				if (nextDateNode != null) {
					backupResultInfo.nextdate = Long
							.parseLong(nextDateNode.getText());
				}

				if (storageTypeNode != null) {
					backupResultInfo.storageType = Integer
							.parseInt(storageTypeNode.getText());
				}

				if (sizeNode != null) {
					backupResultInfo.totalSize = Long
							.parseLong(sizeNode.getText());
				}

				if (exceedSizeCountNode != null) {
					backupResultInfo.exceedSizeCount = Long
							.parseLong(exceedSizeCountNode.getText());
				}

				// get file kind size and count.
				for (int i = 0; i < 8; i++) {
					// Looks up the backupKind element by its kind attribute. Counts and sizes are
					// read back only for kinds 4, 6 and 7; for the other kinds only the error
					// count is read.
					Node node = document
							.selectSingleNode(NODE_BACKUP_RESULT
									+ '/' + NODE_BACKUP_KIND
									+ "[@kind=\"" + i + "\"]");

					if (node != null) {
						// The size attribute is required here: if it is absent, attribute returns
						// null, getValue throws, and the method returns the partly filled result.
						if (i == 4) //App
						{
							backupResultInfo.appCount = Long
									.parseLong(node.getText());
							backupResultInfo.appSize = Long
									.parseLong(((Element) node)
											.attribute(
													ATTR_BACKUP_SIZE).getValue());
						} else if (i == 6) //Contact
						{
							backupResultInfo.contactCount = Long
									.parseLong(node.getText());
							backupResultInfo.contactSize = Long
									.parseLong(((Element) node)
											.attribute(
													ATTR_BACKUP_SIZE).getValue());
							// A contact entity is created only when a uid attribute is present,
							// which setLastBackupInfo writes only when the contact had a cloud
							// path.
							Attribute attribute = ((Element) node).attribute(ATTR_BACKUP_UID);
							if (attribute != null) {
								MetadataEntity contact = new MetadataEntity();
								contact.setCloudFilePath(attribute.getValue());
								backupResultInfo.setContact(contact);
							}
						} else if (i == 7) //Message
						{
							backupResultInfo.msgCount = Long
									.parseLong(node.getText());
							backupResultInfo.msgSize = Long
									.parseLong(((Element) node)
											.attribute(
													ATTR_BACKUP_SIZE).getValue());
							Attribute attribute = ((Element) node).attribute(ATTR_BACKUP_MID);
							if (attribute != null) {
								MetadataEntity message = new MetadataEntity();
								Log.i(TAG, attribute.getValue());
								message.setCloudFilePath(attribute.getValue());
								backupResultInfo.setMessage(message);
							}
						}

						// The stored error count moves into errorCountPrevious and the current
						// count is reset to 0, so a new run starts counting from zero while the
						// last run's errors stay visible.
						Element element = (Element) node;
						Attribute errorNode = element.attribute(ATTR_BACKUP_ERROR);
						if (errorNode != null)
							backupResultInfo.errorCountPrevious[i] = Long
									.parseLong(errorNode.getValue());
						backupResultInfo.errorCount[i] = 0;
					}
				}//end of for;

				// The parsed document is kept on the result together with the restore list, so
				// callers can query it again without re-reading the file.
				List<MetadataEntity> restoreList = BackupFilesMetadata.getRestoreList(document);
				backupResultInfo.setBackedUpList(restoreList);
				backupResultInfo.setMetadataDocument(document);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return backupResultInfo;
	}

	/**
	 * get the last backup result
	 *
	 * @param context                - current context
	 * @param lastBackupMemoryType - last backup memory type
	 * @return The result of backup.
	 */
	public static BackupResultInfo getLastBackupResultInfo(Context context,
														   int lastBackupMemoryType) {
		// Reads the local copy in backup mode (serviceMode 1) for the given storage type.
		return BackupFilesMetadata.getBackupResultInfo(context, lastBackupMemoryType, true, 1);
	}

	/**
	 * Writes the document to the given path.
	 *
	 * @param xml
	 * @param storageType
	 * @param xmlPath
	 * @return true if the file was written.
	 */
	public boolean createXml(Document xml, int storageType, String xmlPath) {
		boolean retVal = false;

		// A null document gives false and no file is created or changed.
		if (xml == null) {
			return retVal;
		} else {
			File file = new File(xmlPath);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// The whole document is serialized into one string and written with the platform's
				// default charset; any file already at xmlPath is replaced.
				fos.write(xml.asXML().getBytes());
				retVal = true;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * backupdocument에서 백업 정보값을 Description형태(key,value)로 얻어온다.
	 *
	 * @param backupDocument - backup document contains backup information.
	 * @return <key,value>
	 */
	public Map<String, String> getBackupResultDescription(Document backupDocument) {
		Map<String, String> retVal = null;
		// Keys are the element names, such as status or lastDate, with their raw text as values;
		// elements that are missing are left out of the map, and a null document gives null.
		if (backupDocument != null) {
			retVal = new HashMap<String, String>();
			Node statusNode = backupDocument.selectSingleNode(NODE_BACKUP_RESULT + '/' + NODE_BACKUP_STATUS);
			Node lastDateNode = backupDocument.selectSingleNode(NODE_BACKUP_RESULT + '/' + NODE_LAST_DATE);
			Node nextDateNode = backupDocument.selectSingleNode(NODE_BACKUP_RESULT + '/' + NODE_NEXT_DATE);
			Node memoryTypeNode = backupDocument.selectSingleNode(NODE_BACKUP_RESULT + '/' + NODE_MEMORY_TYPE);
			Node backupSizeNode = backupDocument.selectSingleNode(NODE_BACKUP_RESULT + '/' + NODE_BACKUP_SIZE);

			if (statusNode != null) {
				retVal.put(NODE_BACKUP_STATUS, statusNode.getText());
			}

			if (lastDateNode != null) {
				retVal.put(NODE_LAST_DATE, lastDateNode.getText());
			}

			if (nextDateNode != null) {
				retVal.put(NODE_NEXT_DATE, nextDateNode.getText());
			}

			if (memoryTypeNode != null) {
				retVal.put(NODE_MEMORY_TYPE, memoryTypeNode.getText());
			}

			if (backupSizeNode != null) {
				retVal.put(NODE_BACKUP_SIZE, backupSizeNode.getText());
			}
		}
		return retVal;
	}

	/**
	 * 백업 종류에 따라 백업 정보를 List형태로 얻어온다.
	 *
	 * @param backupDocument - backup document contains backup information.
	 * @return backup kind list.
	 */
	public static List<Element> getBackupKindList(Document backupDocument) {
		List<Element> retVal = null;
		if (backupDocument != null) {
			// Unlike getLastBackupKindList, this path matches only backupKind elements that are
			// direct children of the backupResult root.
			retVal = backupDocument.selectNodes(NODE_BACKUP_RESULT + '/' + NODE_BACKUP_KIND);
		}
		return retVal;
	}

	/**
	 * 백업 문서에서 복원 후보 리스트 정보를 생성한다.
	 *
	 * @param backupDocument - backup document contains backup information.
	 * @return restore list.
	 */
	public static List<MetadataEntity> getRestoreList(Document backupDocument) {
		List<MetadataEntity> retVal = null;
		if (backupDocument != null) {
			// Only entries under backupResult/restoreCandidates are read; a document without them
			// gives an empty list, while a null document gives null.
			List<Element> restoreList = backupDocument.selectNodes(NODE_BACKUP_RESULT
					+ '/' + NODE_METADATA_RESTORE_CANDIDATES + '/' + NODE_METADATA_ENTRY);
			retVal = new ArrayList<MetadataEntity>();
			for (Element element : restoreList) {
				Node restorePathNode = element.selectSingleNode(NODE_METADATA_RESTORE_PATH);
				Node updateDateNode = element.selectSingleNode(NODE_METADATA_UPDATE_DATE);
				Node sizeNode = element.selectSingleNode(NODE_METADATA_SIZE);
				Node uniqueValueNode = element.selectSingleNode(NODE_METADATA_UNIQUE_VALUE);

				// The fileType attribute is trimmed before Integer.parseInt reads it, so a value
				// with spaces around it still parses.
				String fileType = element.valueOf("@" + ATTR_METADATA_FILE_TYPE).trim();
				// An entry that lacks any of restorePath, updateDate, size or uniqueValue is
				// skipped without an error.
				if (restorePathNode != null
						&& updateDateNode != null
						&& sizeNode != null
						&& fileType != null
						&& uniqueValueNode != null) {
					if (!"".equals(restorePathNode)
							&& !"".equals(updateDateNode)
							&& !"".equals(sizeNode)
							&& !"".equals(fileType)
							&& !"".equals(uniqueValueNode)) {
						// Number parse errors are not caught here, so a malformed date, size or
						// type throws out of this method; inside getBackupResultInfo that lands in
						// its catch, and the result then has no restore list.
						MetadataEntity item = new MetadataEntity();
						item.setConvertedFilePath(restorePathNode.getText().trim());
						item.setModifiedDate(Long.parseLong(updateDateNode.getText().trim()));
						item.setFileSize(Long.parseLong(sizeNode.getText().trim()));
						item.setFileType(Integer.parseInt(fileType));
						item.setUniqueValue(uniqueValueNode.getText().trim());
						retVal.add(item);
					}
				}
			}
		}
		return retVal;
	}
}
