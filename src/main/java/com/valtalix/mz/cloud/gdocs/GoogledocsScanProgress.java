package com.valtalix.mz.cloud.gdocs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.AbstractScanDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialog that pages through the documents feed, skips everything under the backup folder tree, and
 * writes the remaining entries to the local database.
 */
public class GoogledocsScanProgress extends AbstractScanDialog {
    private static final String TAG = GoogledocsScanProgress.class.getSimpleName();
    private ProgressBar mProgressBar;
    private int mTotalCount;
    private boolean mHasError;
    private HttpClient mClient;
    private AbstractCloudScanner mCloudScanner;

    private GoogledocsManager mCloudManager;
    private GoogledocsAccount mGoogledocsAccount;

    private List<MetadataEntity> mFiles = new ArrayList<MetadataEntity>();

    private NumberFormat mNf = NumberFormat.getNumberInstance();

    //Localytics variables
    private LocalyticsSession localyticsSession;

    /**
     * The pattern has a literal 'Z' and sets no time zone, so times parse in the default zone, not
     * UTC.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public GoogledocsScanProgress(Context context, boolean isFirstScan) {
        // Cloud type 4 must match the scanner and the backup manager.
        super(context, 4, isFirstScan);
        mClient = new HttpClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_scan_progress);

        ((ImageView) this.findViewById(R.id.ic_cloud)).setImageResource(R.drawable.icon_gdoc);

        ((TextView) this.findViewById(R.id.cloud_name)).setText(R.string.scan_scanning);
        this.mAddedCount = (TextView) this.findViewById(R.id.message);
        // The scanner is created before the task starts, because doInBackground uses it right
        // away.
        this.mCloudScanner = new AbstractCloudScanner(this.getContext(), 4);

        this.mCloudManager = GoogledocsManager.getInstance();
        this.mGoogledocsAccount = GoogledocsAccount.getInstance();

        this.mProgressBar = (ProgressBar) this.findViewById(R.id.scan_progress);

        // Every field the task reads in the background is set before it runs.
        mAsyncTask = new GoogledocsScanProgressAsyncTask();
        mAsyncTask.execute();

        localyticsSession = new LocalyticsSession(this.getContext());
        localyticsSession.open();
        localyticsSession.tagScreen("File Scan Message - Google Drive");
        localyticsSession.upload();
    }

    @Override
    protected void errorHandle(int requestCode) {
        Utils.showToastLong(this.getContext(), this.getContext()
                .getString(R.string.inform_cloud_network_error));
        this.mHasError = true;
        // -3 records a failed scan. Setting mHasError also stops onPostExecute from storing the
        // success status.
        this.mCloudManager.storeScanStatus(mContext, -3);
        this.dismiss();
    }

    private class GoogledocsScanProgressAsyncTask extends AsyncTask<Void, Integer, Void> {
        private List<ExclusionItem> excludeCollections;
        int mProgress = 0;
        SimpleDateFormat mSDF;

        public class ExclusionItem {
            public String Id;
            public String Name;
        }

        @Override
        protected void onPreExecute() {
            mTotalCount = 0;
            mProgress = 0;
            mProgressBar.setIndeterminate(true);
            // Parsing uses Locale.ENGLISH so that the feed timestamps parse whatever the device
            // locale is.
            mSDF = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
            mFiles.clear();
        }

        /**
         * Fetches every folder entry once, then collects all folders below the backup folder, at
         * any depth, into excludeCollections.
         */
        private void makeExclusionCollectionArray(Context context, String backupFolderId)
                throws ClientProtocolException, IOException {
            String feedUrl = "https://docs.google.com/feeds/default/private/full/-/folder?v=3&showfolders=true&showroot=true";
            NodeList foldersList = mCloudManager.getDocument(context, new HttpClient(), feedUrl)
                    .getElementsByTagName("entry");

            addExclusionNodesToParent(backupFolderId, foldersList);
        }

        /**
         * Walks the tree depth-first. Each folder whose parent link holds parentFolderId is added,
         * then searched for its own children. A cycle in parent links would recurse without end.
         */
        private void addExclusionNodesToParent(String parentFolderId, NodeList foldersList) {
            for (int k = 0; k < foldersList.getLength(); k++) {
                Element folderEntry = (Element) foldersList.item(k);
                if (folderEntry != null) {
                    if (isFolder(folderEntry)) {
                        NodeList linkNodeListFromFolder = folderEntry
                                .getElementsByTagName("link");
                        if (linkNodeListFromFolder.getLength() > 0) {

                            for (int patCount = 0; patCount < linkNodeListFromFolder.getLength(); patCount++) {
                                Element linkElementFromFolder = (Element) linkNodeListFromFolder
                                        .item(patCount);
                                NamedNodeMap linkAttributes = linkElementFromFolder
                                        .getAttributes();
                                Node relAttribute = linkAttributes.getNamedItem("rel");
                                if (relAttribute != null) {
                                    if (relAttribute.getNodeValue().equalsIgnoreCase("self")) {
                                        Node hrefAttribute = linkAttributes.getNamedItem("href");

                                        if (hrefAttribute != null) {

                                            String parentFolderIdString = getParentFolderId(
                                                    linkNodeListFromFolder);
                                            if (parentFolderIdString != null) {
                                                // Matching uses contains, not equality, so an id
                                                // that is a substring of another id also matches.
                                                if (parentFolderIdString.contains(parentFolderId)) {
                                                    // The id is the text after the last "%3A" (an
                                                    // encoded colon). When the href has none,
                                                    // lastIndexOf returns -1 and the whole href is kept.
                                                    String childFolderIdString = hrefAttribute
                                                            .getNodeValue()
                                                            .substring(
                                                                    hrefAttribute
                                                                            .getNodeValue()
                                                                            .lastIndexOf(
                                                                                    "%3A") + 3);
                                                    ExclusionItem item = new ExclusionItem();
                                                    item.Name = getFolderName(folderEntry);
                                                    item.Id = childFolderIdString;
                                                    excludeCollections.add(item);
                                                    addExclusionNodesToParent(childFolderIdString,
                                                            foldersList);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the id from the last parent link found. A folder with several parents is checked
         * against only one of them.
         */
        private String getParentFolderId(NodeList linkNodeListFromFolder) {
            String parentFolderIdString = null;
            for (int patCount = 0; patCount < linkNodeListFromFolder.getLength();
                 patCount++) {
                Element linkElement = (Element) linkNodeListFromFolder.item(
                        patCount);
                NamedNodeMap linkAttributes = linkElement
                        .getAttributes();
                Node parentAttr = linkAttributes.getNamedItem("rel");
                if (parentAttr != null) {
                    if (parentAttr.getNodeValue().equalsIgnoreCase(
                            "http://schemas.google.com/docs/2007#parent")) {
                        Node hrefValue = linkAttributes.getNamedItem("href");
                        if (hrefValue != null) {
                            parentFolderIdString = hrefValue
                                    .getNodeValue()
                                    .substring(
                                            hrefValue.getNodeValue()
                                                    .lastIndexOf("%3A") + 3);
                        }
                    }
                }
            }
            return parentFolderIdString;
        }

        private String getFolderName(Element folderEntry) {
            String docTitle = null;
            NodeList titleList = folderEntry.getElementsByTagName("title");
            if (titleList != null) {
                // getElementsByTagName never returns null. An entry with no title or an empty
                // title throws NullPointerException here.
                docTitle = titleList.item(0).getFirstChild().getNodeValue();
            }
            return docTitle;
        }

        /**
         * An entry counts as a folder only when its kind category, not just any category, has the
         * label "folder".
         */
        private Boolean isFolder(Element folderEntry) {
            Boolean isFolder = false;
            NodeList categoryList = folderEntry
                    .getElementsByTagName("category");
            for (int j = 0; j < categoryList.getLength(); j++) {
                Element category = (Element) categoryList.item(j);

                if (category != null) {
                    String scheme = category.getAttribute("scheme");
                    if (!scheme
                            .equalsIgnoreCase("http://schemas.google.com/g/2005#kind")) {
                        continue;
                    }
                    String kind = category.getAttribute("label");

                    if (kind.equalsIgnoreCase("folder")) {
                        isFolder = true;
                        break;
                    }
                }
            }
            return isFolder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            InputStream is = null;

            //Initial first feed URL
            String paginatedFeedUrl = "https://docs.google.com/feeds/default/private/full?v=3";

            mHasError = false;

            GetMethod method = null;

            try {
                //Exclude the backup folder and its subfolders
                String[] keys = mCloudManager.getKeys(mContext);
                // The list is rebuilt for each run, so folders excluded in an earlier scan do not
                // carry over.
                excludeCollections = new ArrayList<>();

                ExclusionItem homeItem = new ExclusionItem();
                // Index 3 of the stored keys is used as the backup folder id. It is excluded as
                // the root, and its descendants are added after it.
                homeItem.Id = keys[3];
                homeItem.Name = "backup";
                excludeCollections.add(homeItem);

                makeExclusionCollectionArray(mContext, keys[3]);

                // Exclusions are built before the token is renewed, so that fetch runs with the
                // credentials stored before renewal.
                mCloudScanner.getTotalStorageInfo();
                if (!mIsFirstScan) {
                    int renewStatus = mCloudManager.renewAuthenticate(mContext, false);
                    // Any status but 1 aborts the scan and reports the error through the handler.
                    if (renewStatus != 1) {
                        mHandler.sendEmptyMessage(0);
                        return null;
                    }
                }

                //Repeat the loop for Pagination
                while (true) {
                    Document scannedDataDoc = mCloudManager.getDocument(mContext, mClient, paginatedFeedUrl);
                    // Cleared so the loop ends unless the page holds a "next" link.
                    paginatedFeedUrl = null;

                    if (null != scannedDataDoc) {
                        NodeList lstEntries = scannedDataDoc.getElementsByTagName("entry");
                        // The total counts every fetched entry, skipped ones included, so the
                        // progress maximum can be larger than the number inserted.
                        mTotalCount += lstEntries.getLength();

                        for (int index = 0; index < lstEntries.getLength() && !isCancelled(); index++) {
                            Element entryElement = (Element) lstEntries.item(index);
                            NodeList linkNodeList = entryElement.getElementsByTagName("link");
                            String[] collectionsArray = null;
                            Boolean isBackupFile = false;
                            //Skip entries whose parent is an excluded folder
                            for (int patCount = 0; patCount < linkNodeList.getLength(); patCount++) {
                                Element linkElement = (Element) linkNodeList.item(patCount);
                                NamedNodeMap linkAttributes = linkElement.getAttributes();
                                Node relAttribute = linkAttributes.getNamedItem("rel");
                                if (relAttribute != null) {
                                    if (relAttribute.getNodeValue().equalsIgnoreCase("http://schemas.google.com/docs/2007#parent")) {
                                        Node hrefAttribute = linkAttributes.getNamedItem("href");
                                        if (hrefAttribute != null) {
                                            for (int i = 0; i < excludeCollections.size(); i++) {
                                                // An entry is skipped when its parent href contains
                                                // any excluded id, the backup root included.
                                                if (hrefAttribute.getNodeValue().contains(excludeCollections.get(i).Id)) {
                                                    isBackupFile = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (isBackupFile == true) {
                                    break;
                                }

                            }

                            if (isBackupFile != true) {

                                NodeList nodeList = entryElement.getElementsByTagName("gd:resourceId");
                                // These null checks never fail. A missing element throws out of
                                // the whole scan instead of skipping the entry.
                                if (nodeList != null) {
                                    String docKey = nodeList.item(0).getFirstChild().getNodeValue();
                                    // The resource id has the form "type:id". Index 1 below is the
                                    // bare id, and an id with no colon throws.
                                    collectionsArray = docKey.split(":");
                                }

                                String docQuotaBytesUsed = null;
                                nodeList = entryElement.getElementsByTagName("gd:quotaBytesUsed");
                                if (nodeList != null) {
                                    docQuotaBytesUsed = nodeList.item(0).getFirstChild().getNodeValue();
                                }

                                String docTitle = null;
                                nodeList = entryElement.getElementsByTagName("title");
                                if (nodeList != null) {
                                    docTitle = nodeList.item(0).getFirstChild().getNodeValue();
                                }

                                String docUpdated = null;
                                nodeList = entryElement.getElementsByTagName("updated");
                                if (nodeList != null) {
                                    docUpdated = nodeList.item(0).getFirstChild().getNodeValue();
                                }

                                Element docContent = null;
                                nodeList = entryElement.getElementsByTagName("content");
                                if (nodeList != null) {
                                    docContent = (Element) nodeList.item(0);
                                }

                                Element kindCategory = null;
                                nodeList = entryElement.getElementsByTagName("category");

                                for (int j = 0; j < nodeList.getLength(); j++) {
                                    Element category = (Element) nodeList.item(j);

                                    if (category != null) {

                                        String scheme = category.getAttribute("scheme");

                                        if (!scheme.equalsIgnoreCase("http://schemas.google.com/g/2005#kind")) {
                                            continue;
                                        }

                                        // The first kind category is kept. Its label becomes the
                                        // type, but the type is not stored on the entity.
                                        kindCategory = category;
                                        break;
                                    }
                                }

                                String docThumbnailHref = null;
                                nodeList = entryElement.getElementsByTagName("link");
                                for (int j = 0; j < nodeList.getLength(); j++) {
                                    Element docLink = (Element) nodeList.item(j);

                                    if (docLink == null) {
                                        continue;
                                    }

                                    NamedNodeMap linkAttributes = docLink.getAttributes();
                                    Node relNode = linkAttributes.getNamedItem("rel");
                                    if (relNode != null
                                            && relNode.getNodeValue().equals(
                                            "http://schemas.google.com/docs/2007/thumbnail")) {
                                        linkAttributes.getNamedItem("type");
                                        Node thumbnailHrefNode = linkAttributes.getNamedItem("href");
                                        if (thumbnailHrefNode == null) {
                                            continue;
                                        }
                                        docThumbnailHref = thumbnailHrefNode.getNodeValue();
                                        break;
                                    }
                                }

                                // Entries missing any of these fields are dropped without being
                                // counted as errors.
                                if (docQuotaBytesUsed != null && docTitle != null && docUpdated != null && docContent != null && kindCategory != null) {
                                    String docContentSrc = docContent.getAttribute("src");
                                    String docLabelType = kindCategory.getAttribute("label");

                                    MetadataEntity doc = new MetadataEntity();
                                    doc.setCloudFilePath(docContentSrc);
                                    doc.setCloudId(collectionsArray[1]);
                                    doc.setCloudThumbnailPath(docThumbnailHref);
                                    doc.setFileName(docTitle);
                                    long modified = 0;
                                    try {
                                        Date date = mSDF.parse(docUpdated);
                                        modified = date.getTime();
                                    } catch (ParseException e) {
                                        Log.d(TAG, "ParseException " + e.toString());
                                    }

                                    doc.setModifiedDate(modified);
                                    // A non-numeric quota value throws NumberFormatException,
                                    // which ends the scan through the outer catch.
                                    doc.setBytes(Long.parseLong(docQuotaBytesUsed));
                                    mFiles.add(doc);
                                }
                            }
                        }
                    }

                    //Find the next page URL, if any
                    NodeList nlPagination = scannedDataDoc.getElementsByTagName("link");
                    for (int index = 0; index < nlPagination.getLength();
                         index++) {
                        Element nlPaginationElement = (Element) nlPagination.item(index);
                        NamedNodeMap paginationLinkMap = (nlPaginationElement)
                                .getAttributes();
                        Node paginationLinkRel = paginationLinkMap.getNamedItem("rel");
                        if (paginationLinkRel != null) {
                            if (paginationLinkRel.getNodeValue().equals("next")) {
                                Node paginationLinkHref = paginationLinkMap.getNamedItem("href");
                                if (paginationLinkHref == null) {
                                    continue;
                                }
                                paginatedFeedUrl = paginationLinkHref.getNodeValue();
                                break;
                            }
                        }
                    }
                    if (paginatedFeedUrl == null)
                        break;
                }

                // Entries are collected across all pages before any insert, so the progress bar
                // goes from indeterminate to a known maximum just once.
                if (mTotalCount > 0) {
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setMax(mTotalCount);
                    mProgressBar.setProgress(0);

                    // Cancelling stops inserts part-way. Rows already inserted are still flushed
                    // in finally.
                    for (int index = 0; (index < mFiles.size()) && !isCancelled(); index++) {
                        MetadataEntity entity = mFiles.get(index);
                        mCloudScanner.insertDB(entity);

                        this.mProgress++;
                        publishProgress(this.mProgress);
                    }
                }

            } catch (Exception ie) {
                Log.e(TAG, ie.getMessage(), ie);
                mHandler.sendEmptyMessage(0);
            } finally {
                // Flush runs on every path, including the early return after a failed renewal.
                mCloudScanner.flush();

                if (method != null) {
                    method.releaseConnection(); //releasing connection
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        Log.e(TAG, e2.getMessage(), e2);
                    }
                }
                // The list is cleared so the parsed entities are not held after the task ends.
                mFiles.clear();
            }

            // Post-scan processing also runs after an error, unless the task was cancelled.
            if (!isCancelled()) {
                // This touches the view from the background thread.
                mProgressBar.setIndeterminate(false);
                Message.obtain(mHandler, 1, R.string.postprocessing, 0).sendToTarget();
                mCloudScanner.processPostScan();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!mHasError) {
                // The changestamp and status 2 are stored only when no error was flagged, so a
                // failed scan does not mark the data as current.
                mCloudManager.setLargestChangestamp(mContext);
                GoogledocsScanProgress.this.mCloudManager.storeScanStatus(mContext, 2);
            }
            doCloseDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
            // mProgress is read directly and not from values, but both hold the same count.
            mAddedCount.setText(mNf.format(mProgress) + " / " + mNf.format(mTotalCount));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressBar != null) {
                mProgressBar.invalidate();
            }
            // Sets the error flag and stores status -2, a cancelled scan, in place of the success
            // status.
            mHasError = true;
            GoogledocsScanProgress.this.mCloudManager.storeScanStatus(mContext,
                    -2);
        }

    }

}
