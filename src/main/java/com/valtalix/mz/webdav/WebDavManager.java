/*
 * Manages storage on a Wi-Fi WebDAV device through one shared HttpClient, and reaches the device
 * only while the phone is joined to that device's own network. getInstance fixes the base
 * addresses once and builds the client. Every transfer first calls getConnection, which checks or
 * restores that Wi-Fi link using the flags kept in WebDav. listContents and listContentsAll fill
 * the shared files list with PROPFIND results. That list then feeds the used-size total, the
 * folder checks in createFolder and the change hash that isRequireScanning compares with the one
 * saved in preferences. Uploads use PUT, downloads GET, deletions DELETE and new folders MKCOL,
 * and restores retry each download in a loop.
 */
package com.valtalix.mz.webdav;

import com.valtalix.mz.cloud.CloudConstants;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.Status;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyIterator;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

public class WebDavManager extends AbstractCloudManager {
    /**
     * Folder under user storage where getFileFromCloud saves a download that has no local path;
     * getOtgDownloadFolder also returns this name.
     */
    public static final String STASH_FOLDER = "mystash";
    /**
     * Name of the backup folder under MemoryZone; uploads marked as backups go below it, and
     * listContentsAll does not descend into it.
     */
    public static final String STASH_BACKUP_FOLDER = "backup";
    /**
     * Preference key for the hex change hash that isRequireScanning compares against.
     */
    public static final String STASH_PREFS_FOLDER_HASH = "stash_prefs_folder_hash";
    /**
     * Preference key for the scan status; getScanStatus returns -99 when it was never stored.
     */
    public static final String STASH_PREF_SCAN_STATUS = "stash_pref_scan_stauts";    
    private static WebDavManager mCloudManager = null;
    /**
     * The single client shared by every request; methods rebuild it with getHTTPConnection when it
     * is null.
     */
    private static HttpClient httpClient = null;
    
    private static final String TAG = WebDavManager.class.getSimpleName();
    // the stash's address, or that of the server the server setting names, read with the instance
    private static String path;
    private static String pathfiles;
    private static String pathf;
    /**
     * Running sum of the entry hashes; isRequireScanning resets it to zero before
     * generateCurrentHash adds to it.
     */
    private long mCurrentHash = 0;
    /**
     * Listing cache shared by the scan, size, folder and hash methods; clearPreference and
     * isRequireScanning set it to null, and listContents creates it again when needed.
     */
    public ArrayList<MetaData> files = new ArrayList<MetaData>();
    
    /**
     * Lazy singleton. path must be assigned before getHTTPConnection runs, because that method
     * reads the host from path. Later calls return the same instance and keep the same addresses.
     */
    public static WebDavManager getInstance() {
        if (mCloudManager == null) {
            path = CloudConstants.serverUrl("http://airstash.net");
            pathfiles = path + "/files/";
            pathf = path + "/files";
            mCloudManager = new WebDavManager();
            httpClient = getHTTPConnection();
        }
        return mCloudManager;
    }

    /**
     * The saved value is the hex string that isRequireScanning compares with Long.toHexString of
     * the current hash.
     */
    @Override
    public void setCloudFolderHash(Context context, String cloudFolderHash) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(STASH_PREFS_FOLDER_HASH, cloudFolderHash);
        edit.commit();
   
    }

    /**
     * Returns null when no hash was ever saved, and that never equals a computed hex string, so a
     * scan is then always required.
     */
    @Override
    public String getCloudFolderHash(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(STASH_PREFS_FOLDER_HASH, null);
       
    }

    /**
     * Returns whether commit wrote the value.
     */
    @Override
    public boolean storeScanStatus(Context context, int processStatus) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(STASH_PREF_SCAN_STATUS, processStatus);
        return edit.commit();
    }

    /**
     * Only the hash key is removed, not the scan status. The list is dropped so the next listing
     * starts empty, and callers that iterate files directly must list again first.
     */
    @Override
    public void clearPreference(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(STASH_PREFS_FOLDER_HASH);
        edit.commit();
        if (files != null) {
        	files.clear();
        	files = null;
        }
        
    }  
    
    /**
     * A fixed total returned as text, which getUserInfo parses with Long.parseLong.
     */
    public String getStorageSize()
    {
        String storageSize = "2147483648";
       return storageSize;
    }
/**
 * Calculate used cloud storage size. 
 */
    public long getCloudUsedSize()
    {
        // Adds the sizes of file entries only, since directories carry no content length; the
        // result is 0 when the list is null or empty.
        long usedSize = 0;
        if (files != null) {
        	for (MetaData objects : files) {
        		if (!objects.getisDir())
        			usedSize += objects.getFileSize();
        	}
        }
        return usedSize;
    } 
    /**
     * Create backup folder "backup" in WebDav if it doesnot exists.
     */
  
    public void createBackupFolder(Context context) {
    	// The parent is passed as the bare text MemoryZone; createFolder adds the trailing slash
    	// before it checks the list and issues MKCOL.
    	createFolder(context, STASH_BACKUP_FOLDER, "MemoryZone");
    }
/**
 * Get user information from the cloud account.
 */
    @Override
    public void getUserInfo(Context context) {
    	if (httpClient == null)
    		httpClient = getHTTPConnection();
    	// With no device link, the cloud data for type 11 and the saved hash are wiped and the
    	// Wi-Fi link is dropped.
    	if (!getConnection(context)) {
    		Utils.deleteCloudAll(context, 11);
    		clearPreference(context);
    		logout(context);
    	}
    	else
    	{
    		try {
    			DavPropertyNameSet properties = new DavPropertyNameSet();
    			properties.add(DavPropertyName.create("quota-available-bytes"));
    			// Depth-0 PROPFIND on the files root that asks only for the available-quota
    			// property; the values found are logged and not stored.
    			PropFindMethod propfind = new PropFindMethod(pathfiles, 0, properties , 0);
    			propfind.setDoAuthentication(false);
    			httpClient.executeMethod(propfind);
    			if(propfind.succeeded()) {
    				try {
    					MultiStatus multi = propfind.getResponseBodyAsMultiStatus();
    					MultiStatusResponse[] response = multi.getResponses();			
    					// Each response can group properties under several statuses, so every
    					// status is read in turn.
    					for (MultiStatusResponse arr : response) {
    						Status[] status = arr.getStatus();
    						for (Status stat : status) {
    							DavPropertySet prop = arr.getProperties(stat.getStatusCode());
    							DavPropertyIterator iter = prop.iterator();
    							while (iter.hasNext()) {
    								DavProperty p = (DavProperty) iter.next();
    								Log.i(TAG, p.getName().toString() + " " + p.getValue());
    							}
    						}
    					}
    				} catch (DavException e) {
    					e.printStackTrace();
                        handleException(e.getMessage());
    				} catch (Exception e) {
    				    e.printStackTrace();
                        handleException(e.getMessage());
    				}
    			}
    			// Runs on both success and failure of the request, so the pooled connection goes
    			// back to the manager.
    			propfind.releaseConnection();

    		} catch (SocketException e) {
    			Log.e(TAG, e.getMessage(), e);
                handleException(e.getMessage());
    		} catch (IOException e) {			
    			e.printStackTrace();
                handleException(e.getMessage());
    		} catch (Exception e){
                handleException(e.getMessage());
    		}
    		// The list is rebuilt when it is missing or empty, because the used size below is
    		// summed from it.
    		if (files == null)
    			listContentsAll();
    		if (files.size() == 0)
    			listContentsAll();
    		// The total starts at the fixed size and is raised below whenever the used size is
    		// larger.
    		mTotalStorageSize = Long.parseLong(getStorageSize());
    		mUsedStorageSize = getCloudUsedSize();

    		// Each step shifts left by two, which multiplies by four; for example, a used size of
    		// 3 GiB against a 2 GiB total ends at 8 GiB after one step.
    		if (mTotalStorageSize<mUsedStorageSize) {
    			while (mTotalStorageSize<mUsedStorageSize) {
    				mTotalStorageSize = (mTotalStorageSize<<2);
    			}
    		}
    	}
    }
    
/**
 * URL-encodes the file name, with spaces written as %20.
 * @param filename - File name
 * @return encoded file name
 */
    public String EncodeFileName(String filename) {
        return URLEncoder.encode(filename).replace("+", "%20");
    }
    /**
     * Splits on "/", drops the empty pieces and encodes each remaining one, always returning a
     * path with a leading and a trailing slash; for example, "DCIM/My Pics/" becomes
     * "/DCIM/My%20Pics/".
     */
    public String EncodeFileDir(String filename) {
    	String [] SplitPath = filename.split("/");
        String  parentfolder = "/";
        int count = SplitPath.length;
        int  i=0;
        for (; i<count; i++)
        {
        	if (SplitPath[i]!=null && !"".equals(SplitPath[i]))
        	{
        		parentfolder += EncodeFileName(SplitPath[i]) + "/";
        	}	
        }
        if (i != count)
        	parentfolder = null;
        return parentfolder;
    }
    /**
     * Reverses EncodeFileName so that deleteFile can pass the path to URI unescaped.
     */
    public String decodeFileName(String filename) {
        return URLDecoder.decode(filename).replace("%20", " ");
    }

    /**
     * The same type number this class passes to Utils.deleteCloudAll and BackupFilesMetadata.
     */
    @Override
    public int getCloudType() {
        return 11;
    }

    /**
     * Return codes are 1 on a 200, 201 or 204 answer, -14 when getConnection fails, and -1 on any
     * other status, on an exception or when the backup folder chain cannot be created.
     */
    @Override
    public MetadataEntity uploadToCloud(MetadataEntity param, Context context, Handler handler) {

        int returnCode = -1;
        if (httpClient == null)
            httpClient = getHTTPConnection();

        if (!getConnection(context)) {
            param.setReturnCode(-14);
        } else {                
            // With no cloud path, the file goes into MemoryZone under the files root.
            if ((param.getCloudFilePath() == null) || ("".equals(param.getCloudFilePath()))) {
                StringBuffer stashpath = new StringBuffer();
                stashpath.append(pathf);
                stashpath.append(File.separator).append("MemoryZone").append(File.separator);
                param.setCloudFilePath(stashpath.toString());
            }
            else
            {
            	if (param.isBackupToCloud()) {
            		if (param.getConvertedFilePath() != null) {
            			String filepath =  param.getConvertedFilePath();
            			int posn = filepath.lastIndexOf("/");
            			posn++;
            			String finaldepath = filepath.substring(0, posn);
            			// The folder part of the converted path is encoded and placed under the
            			// backup folder; for example, "DCIM/Camera/x.jpg" gives
            			// pathf/MemoryZone/backup/DCIM/Camera/. The same folder address is kept as
            			// the unique value, which restoreFileFromCloud later uses to find the
            			// file.
            			param.setCloudFilePath(pathf+"/MemoryZone/"+STASH_BACKUP_FOLDER+EncodeFileDir(finaldepath));
            			param.setUniqueValue(param.getCloudFilePath());
                	} else 
            			param.setCloudFilePath(pathf+"/MemoryZone/"+STASH_BACKUP_FOLDER+"/");      		
            	} else {
            		// A relative path gets the files root prefixed to it, and a full address is
            		// left as it is.
            		if (!param.getCloudFilePath().contains(pathf))
            				param.setCloudFilePath(pathf+param.getCloudFilePath());
            	}
                   		
            }
            String  path = param.getLocalFilePath();
            File putFile = new File(path);			
            if (param.isBackupToCloud() && (param.getConvertedFilePath() != null)) {
            	// Creates each folder of the converted path below the backup folder before the
            	// PUT, so that the PUT has an existing parent.
            	if (!recursiveCreateFolder(context, pathf+"/MemoryZone/"+STASH_BACKUP_FOLDER, param.getConvertedFilePath())) {
    				param.setReturnCode(-1);
    				return param;
    			}
            }
            try {
            	int resultCode = HttpStatus.SC_OK;
                // An empty file goes through handle_size_zero_uploads, which passes its status
                // back through the return code.
                if (putFile.length() != 0) {
                	// The local file name is encoded and appended to the folder address, which
                	// ends in a slash.
                	String cloudpath = param.getCloudFilePath() + EncodeFileName(putFile.getName());
                	PutMethod putMethod = new PutMethod(cloudpath); 
                	// Below this size the body is streamed from an open FileInputStream that is
                	// closed in finally; larger files are sent through FileRequestEntity.
                	if (putFile.length() < 5728640L)   {
                		putMethod.setDoAuthentication(false);
                		FileInputStream fileStream = new FileInputStream(putFile);
                		try {
                			RequestEntity re = new InputStreamRequestEntity(fileStream);
                			putMethod.setRequestEntity(re);
                			httpClient.executeMethod(putMethod);
                			resultCode = putMethod.getStatusCode();
                		} finally {
                			putMethod.releaseConnection();
                			fileStream.close();
                		}
                	} else {
                		RequestEntity re = new FileRequestEntity(putFile, null);
                		putMethod.setRequestEntity(re);
                		httpClient.executeMethod(putMethod);
                		resultCode = putMethod.getStatusCode();
                		putMethod.releaseConnection();
                	}
                }
                else {
                	handle_size_zero_uploads(param, putFile);
                	resultCode = param.getReturnCode();
                }
                // Any of 200, 201 or 204 counts as stored.
                if (resultCode == HttpStatus.SC_OK || resultCode == HttpStatus.SC_CREATED || resultCode == HttpStatus.SC_NO_CONTENT) {
                    if (handler != null) {
                        // Message 121 carries the uploaded byte count in arg1, cast to int.
                        Message.obtain(handler, 121, (int)putFile.length(), 0, null).sendToTarget();
                    }
                    
                    returnCode = 1;
                }
            } catch (HttpException e) {
                returnCode = -1;
                handleException(e.getMessage());
            } catch (SocketException e) {
                returnCode = -1;
                handleException(e.getMessage());
            } catch (IOException e) {
                returnCode = -1;
                handleException(e.getMessage());
            } catch (Exception e) {
                returnCode = -1;
                handleException(e.getMessage());
            }
            // Stays -1 when the status was not one of the success codes.
            param.setReturnCode(returnCode);
        }
        return param;
    }    
    /**
     * Helper method for 0 size file uploads issue
     */
    private void handle_size_zero_uploads(MetadataEntity param, File file){
        String path = file.getName();
	String cloudpath = param.getCloudFilePath() + EncodeFileName(path);			
        PutMethod putMethod = new PutMethod(cloudpath); 
        putMethod.setDoAuthentication(false);
        // Starts at -1, so any exception in the PUT leaves the failure code in place; on an answer
        // it is replaced by the HTTP status, which uploadToCloud then checks.
        param.setReturnCode(-1);
	try {
		RequestEntity re = new InputStreamRequestEntity(new FileInputStream(file));
		putMethod.setRequestEntity(re);
		httpClient.executeMethod(putMethod);
		param.setReturnCode(putMethod.getStatusCode());
		putMethod.releaseConnection();
        } catch (HttpException e) {
        	handleException(e.getMessage());
        } catch (SocketException e) {
        	handleException(e.getMessage());
        } catch (IOException e) {
        	handleException(e.getMessage());
        } catch (Exception e){
        	handleException(e.getMessage());
        }
    }
  
    /**
     * Initialize HttpClient connection for the Airstash server.
     * @return - HttpClient object
     */
    private static HttpClient getHTTPConnection()
    {   
        // Host, port and scheme come from the static path, so the client is bound to the device
        // address fixed in getInstance.
        HostConfiguration hostconfig = new HostConfiguration();
        java.net.URI serverUri = java.net.URI.create(path);
        hostconfig.setHost(serverUri.getHost(), serverUri.getPort(), serverUri.getScheme());
        // A thread-safe pool allowing up to 20 connections to this host, because one client is
        // shared by every caller.
        HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager(); 
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        int maxHostConnections = 20; 
        params.setMaxConnectionsPerHost(hostconfig, maxHostConnections); 
        connectionManager.setParams(params);

        HttpClient client = new HttpClient(connectionManager);
        client.setHostConfiguration(hostconfig);
        Credentials creden = new UsernamePasswordCredentials("", "");

        client.getState().setCredentials(AuthScope.ANY, creden);
        return client;
    }

    /**
     * A folder is removed with the same DELETE request as a file.
     */
    @Override
    public boolean deleteFolder(MetadataEntity param, Context context) {
        return deleteFile(param, context);
    }
/**
 * Function used to get whole contents(files and folders) in the WebDav.
 */
    public void listContentsAll()
    {
    	int i=0;
    	// The root listing seeds the list; a pass that finds no directory still to scan ends the
    	// outer loop.
    	listContents(null);				
    	// i counts the entries visited in the current pass; it reaches files.size() only when a
    	// full pass found nothing left to scan.
    	while (i<files.size())
    	{
    		for (MetaData subfil : files)
    		{
    			i++;
    			// Only directories not scanned yet are opened, and any name containing "backup" or
    			// any path under the backup folder is skipped.
    			if (subfil.getisDir() && !subfil.getisScanned() && !subfil.getFileName().contains("backup")
    			        && !subfil.getFilePath().contains("/MemoryZone/" + STASH_BACKUP_FOLDER)){
    				subfil.setisScanned(true);
    				// The list size before the child listing shows whether any entries were added.
    				int listedBefore = files.size();
    				// A 404 marks the entry as a file so it is not tried again; if nothing was
    				// added, the pass goes on with the next entry.
    				if (listContents(subfil.getFilePath()+subfil.getFileName()+"/")==HttpStatus.SC_NOT_FOUND) {
    					subfil.setisDir(false);
    					if (files.size() == listedBefore)
    						continue;
    				}
    				// the list has grown, start over from the first entry
    				i=0;
    				break;
    			}
    		}
    	}
    }
    /**
     * Function used to get the file list in the input directory path of the WebDav.
     * @param fileurl - directory path
     * @return status code
     */
        public int listContents(String fileurl)
        {		if (files == null)
        	     files = new ArrayList<MetaData>();
        		String url = (fileurl == null) ? pathfiles :  fileurl;
    		if (httpClient == null)
			httpClient = getHTTPConnection();
    		PropFindMethod propfind = null;
    		try {

				// PROPFIND for all properties of the folder and its direct children (depth 1).
				propfind = new PropFindMethod(url, 1, 1);
				propfind.setDoAuthentication(false);
				httpClient.executeMethod(propfind);			
				// A 301 is followed once to its Location header, and that second request is not
				// checked for another redirect.
				if (propfind.getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
					Header headerLocation = propfind.getResponseHeader("location");
					if (headerLocation != null) {
						String newUri = headerLocation.getValue();
						propfind.releaseConnection();
						propfind = new PropFindMethod(newUri, 1, 1);
						httpClient.executeMethod(propfind);
					}
				}
                 if(propfind.succeeded()) {
    		    try {
			        MultiStatus multi = propfind.getResponseBodyAsMultiStatus();
			        MultiStatusResponse[] response = multi.getResponses();
			        
				for (MultiStatusResponse arr : response){
				    MetaData metaData ;
					// Only properties reported with status 200 are read; each response gets a
					// fresh MetaData.
					DavPropertySet prop = arr.getProperties(HttpStatus.SC_OK);
					DavPropertyIterator iter = prop.iterator();
					metaData = new MetaData();
					while (iter.hasNext()){
						    DavProperty p = (DavProperty) iter.next();

						    try {
						    // The ETag is stored as a long once its quotes are removed; for
						    // example, "\"12345\"" becomes 12345. A value that is not a number
						    // makes parseLong throw, the inner catch logs it, and the property is
						    // skipped.
						    if (p.getName().toString().contains("getetag")) {
								String codeHash = p.getValue().toString();
								if (codeHash.contains("\"")) {
									StringBuilder builder = new StringBuilder();
									for (char c : codeHash.toCharArray()) { if (c != '\"') builder.append(c); }
									metaData.sethashCode(Long.parseLong(builder.toString()));
								}
								else
									metaData.sethashCode(Long.parseLong(codeHash));
							}
							else if (p.getName().toString().contains("getcontentlength")) {
								metaData.setFileSize(Long.parseLong(p.getValue().toString()));
							}
							else if (p.getName().toString().contains("getcontenttype")) {
								metaData.setContentType(p.getValue().toString());
							}
							else if (p.getName().toString().contains("getlastmodified")) {

							try {
									// Date.parse turns the HTTP date text into milliseconds since
									// the epoch; a date it cannot read leaves the modified date
									// unset.
									long d = Date.parse(p.getValue().toString());
									metaData.setModifiedDate(d);
								} catch (Exception e) {
                                    handleException(e.getMessage());
									e.printStackTrace();
								}
							}
						    } catch (Exception e) {
						        e.printStackTrace();
						        handleException(e.getMessage());
						    }
						
					}
					
					String folderPath= arr.getHref();
					int posn = folderPath.lastIndexOf("/");
					// An href ending in "/" has no name after its last slash, so that entry is
					// skipped.
					if (posn+1 == folderPath.length()) continue;						
					String folname = folderPath.substring(posn+1,folderPath.length());
					int indexfiles = folderPath.indexOf(pathfiles);
					metaData.setFileName(folname);				
					// The name is the text after the last slash, and the path runs from where the
					// files root appears in the href up to that slash; for example, pathfiles +
					// "MemoryZone/a.jpg" gives the name a.jpg and the path pathfiles +
					// "MemoryZone/".
					metaData.setFilePath(folderPath.substring(indexfiles, posn+1));
					String contensttype = metaData.getContentType();
					// Only a content type containing "directory" marks an entry as a folder, and
					// listContentsAll descends only into those.
					if (contensttype != null && contensttype.contains("directory")) {
						metaData.setisDir(true);	
						if (folderPath.equals(pathfiles))
							metaData.setisScanned(true);
					} else {
						metaData.setisDir(false);	
					}	
				    // An entry with the same name and path is not added a second time, so listing
				    // a folder again does not grow the list.
				    if (!findList(metaData))				
					   files.add(metaData);
				}
			    propfind.releaseConnection();
			} catch (DavException e) {
			    e.printStackTrace();
                handleException(e.getMessage());
                // A body that cannot be parsed is reported as 404, which listContentsAll takes as
                // "not a folder".
                return HttpStatus.SC_NOT_FOUND;
			} catch (Exception e) {
			    e.printStackTrace();
                handleException(e.getMessage());
                return HttpStatus.SC_NOT_FOUND;
			}
        	 // The finally block releases the connection on every return path.
        	 return propfind.getStatusCode();
                 }
    		    return propfind.getStatusCode();
    		} catch (SocketException e) {
    		    Log.e(TAG, e.getMessage(), e);
            handleException(e.getMessage());
    		} catch (IOException e) {
    		    e.printStackTrace();
            handleException(e.getMessage());
    		} catch (Exception e) {
                handleException(e.getMessage());
               } finally {
    		    if (propfind != null)
    		        propfind.releaseConnection();
               }
    	// Reached only after an exception; I/O and other failures are all reported as 404.
    	return HttpStatus.SC_NOT_FOUND;
        }
        	/**
             * Checks whether an entry with the same name and path is already in the list.
             */
        	public boolean findList(MetaData mData) {
        	    if (files != null) {
				Iterator<MetaData> i = files.iterator();
				while (i.hasNext()) {
					MetaData subf = i.next();
					// The comparison is exact and case-sensitive; createFolder uses its own
					// case-insensitive check before creating.
					if (subf.getFileName().equals(mData.getFileName()) && subf.getFilePath().equals(mData.getFilePath()) )
						return true;
				}
        	    }
        	    return false;
        	}

    /**
     * Logout from the network to which the WebDav is connected.
     */
     @Override
     public boolean logout(Context context) {
        // Returns true unless the Wi-Fi calls throw, including when no instance exists yet.
        boolean result = false;
        if (mCloudManager != null) {
              try {
                  WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                  // The lock taken in getConnection is released before the disconnect.
                  if ((WebDav.wifiLock != null) && (WebDav.wifiLock.isHeld() == true)) {                            
                      WebDav.wifiLock.release();                            
                      WebDav.wifiLock = null;
                  }
                  wifiManager.disconnect();
                  WebDav.isConnected = false;
                  WebDav.networkId = -1;					
              } catch (Exception e) {
                  e.printStackTrace();
                  handleException(e.getMessage());
                  return result;
              }
        }
        // The cleared flags make the next getConnection wipe the cloud data instead of
        // reconnecting.
        return true;    
    }
    /**
     * Function used to connect to the Airstash.
     * @param context - Activity context
     * @return - connection status
     */
    public boolean getConnection(final Context context){
        // This flag is set only by login and cleared by logout; when it is false, this call wipes
        // the cloud state and returns false.
        if (WebDav.isConnected)
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager ConManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The quick success case is that Wi-Fi is up and the current SSID contains the
                // device text.
                if (ConManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                {
                    WifiInfo wfInfo = wifiManager.getConnectionInfo();
                    if (wfInfo.getSSID().contains("AirStash"))
                        return true;
                }
                // Each visible network whose SSID matches is added as an open network with no key
                // management, with its SSID quoted as WifiConfiguration requires.
                List<ScanResult> wifiList = wifiManager.getScanResults();
                if (wifiList != null)
                {
                    for(ScanResult res : wifiList) {
                        if (res.SSID.contains("AirStash"))
                        { 
                            WifiConfiguration config= new WifiConfiguration();
                            config.SSID = "\"" + res.SSID +"\"";
                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            wifiManager.addNetwork(config);
                        }
                    }
                }
                else 
                {
                    Utils.showToastLong(context, context.getString(R.string.no_device_found)); 
                }
                // Only the network saved by login is rejoined; other configured networks are left
                // untouched.
                List<WifiConfiguration> WiFilist = wifiManager.getConfiguredNetworks(); 
                for(WifiConfiguration c : WiFilist) {
                if(c.networkId == WebDav.networkId) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(c.networkId, true); 
                    wifiManager.reconnect(); 
                    try {
                        // Blocks the calling thread for ten seconds while the link comes up, so
                        // this method must not run on the UI thread.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        handleException(e.getMessage());
                        e.printStackTrace();
                    }
                    // Returns true as soon as Wi-Fi reports connected, without checking the SSID a
                    // second time.
                    if (ConManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                        return true;
                    // When the rejoin has not finished, a full Wi-Fi lock is held and false is
                    // returned; logout releases the lock.
                    WebDav.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyLock");
                    if (!WebDav.wifiLock.isHeld())
                        WebDav.wifiLock.acquire();                              
                    break;
                    }
                }
            }
            else {
                // Not linked: all cloud data for type 11, the saved hash and the sizes are
                // cleared.
                Utils.deleteCloudAll(context, 11);
                clearPreference(context);
                mTotalStorageSize = 0;
                mUsedStorageSize = 0;
                logout(context);
            }
           return false;
    }
    /**
     * Return codes are 1 for a new file, 3 when an existing file was overwritten, 2 when the
     * download was skipped, -99 when cancelled, -14 without a link, -997 without user storage, and
     * -1 on failure or when the local path leaves the stash folder.
     */
    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity param, Context context, Handler handler, boolean checkfileexist,
            boolean canCancel, MediaScanner scanner) {
        InputStream in = null;
        OutputStream out = null;
        File lfile = null;
        boolean  bDestExist = false;
        String stash = null;
        String stashpath = null;
        int returnCode = -1;
        int resultCode = HttpStatus.SC_OK;
        param.setReturnCode(returnCode);
        if (httpClient == null)
            httpClient = getHTTPConnection();
        if (!getConnection(context)) {
            param.setReturnCode(-14);
        } else {
        	String localPath = param.getLocalFilePath();
        	// With no local path, the file goes into the stash folder under user storage, named
        	// after the entry.
        	if ((localPath == null) || ("".equals(localPath))) {
        		String sdCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
        		if ((sdCardPath == null) || !StoragePathConverter.getInstance().isExistUserStorage()) {
        			param.setReturnCode(-997);
        			return param;
        		}
        		StringBuffer localFilePath = new StringBuffer();
        		localFilePath.append(sdCardPath);
        		localFilePath.append(File.separator).append(STASH_FOLDER).append(File.separator);
        		localFilePath.append(param.getFileName());
        		localPath = localFilePath.toString();
        		// The canonical path must stay inside the stash folder; a file name such as "../x"
        		// resolves outside it and is refused with -1.
        		if (!isInsideFolder(new File(sdCardPath, STASH_FOLDER), new File(localPath))) {
        			param.setReturnCode(-1);
        			return param;
        		}
        	}
           lfile = new File(localPath); 
           if (checkfileexist && lfile.exists()) {
				// When a handler is given, any existing file is skipped; without one, a file is
				// skipped only when its modified time and size both match.
				if (handler != null) {
					param.setReturnCode(2);
					return param;
				}
				if ((param.getModifiedDate() == lfile.lastModified()) && (param.getFileSize() == lfile.length())) {
					param.setReturnCode(2);
					return param;
				}
				param.setReturnMessage(param.getConvertedFilePath());
				bDestExist = true;
           }
           // Copy mode 3 keeps the existing file and downloads under a new name from
           // Utils.makeNewName.
           if (param.getDownloadCopyItem() == 3)
           {
				localPath = Utils.makeNewName(localPath);
				lfile = new File(localPath);
           }
           // Missing parent folders are created before the file itself.
           if (!lfile.getParentFile().exists())
				lfile.getParentFile().mkdirs();
            try {
                lfile.createNewFile();
            } catch (IOException e1) {
            	param.setReturnCode(-1);
                Log.e(TAG, e1.getMessage(), e1);
                handleException(e1.getMessage());
            }
           
            // Only the file name is encoded; the folder part must already be in URL form. For
            // example, "/MemoryZone/backup/a b.xml" becomes pathf +
            // "/MemoryZone/backup/a%20b.xml".
            int posn = param.getCloudFilePath().lastIndexOf("/");
            posn++;
          		stash = param.getCloudFilePath().substring(0, posn);
          		String filename = param.getCloudFilePath().substring(posn, param.getCloudFilePath().length());
       		stashpath = pathf+stash+EncodeFileName(filename);
            GetMethod get = new GetMethod(stashpath);
            // print internal state
            File sdcard = new File(StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath());
            System.out.println("**** get path: "+sdcard.getPath()+" can write: "+sdcard.canWrite());
            try {
                httpClient.executeMethod(get);
                resultCode = get.getStatusCode(); 
                // Any status other than 200 or 201 becomes an HttpException, so nothing is written
                // and the code is -1.
                if (resultCode != HttpStatus.SC_OK && resultCode != HttpStatus.SC_CREATED)
                    throw new HttpException("Unexpected status " + resultCode);
                in = get.getResponseBodyAsStream();
                out = new FileOutputStream(lfile);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    // The cancel flag is checked before each 8 KB block when canCancel is set.
                    if (canCancel) {
                        if (mCloudManager.getProcessCancel()) break;
                    }
                	out.write(buf, 0, len);
                    if (handler != null) {
                        // Message 122 carries the number of bytes in this block.
                        Message.obtain(handler, 122, len, 0, null).sendToTarget();
                    }
                }
				// Closing here and setting out to null keeps finally from closing it again and
				// keeps the IOException branch from deleting a finished file.
				if (out != null)
				{
					out.close();
					out = null;
				}
    			param.setLocalFilePath(localPath);
				// A cancelled download leaves a partial file, so it is deleted and -99 returned.
				if (canCancel && mCloudManager.getProcessCancel()) {
					returnCode = -99;
					param.setReturnCode(returnCode);
					lfile.delete();
    			} else {
    				// The remote modified time is copied so that the date and size check above
    				// matches on the next run.
    				if (param.getModifiedDate() > 0 && !lfile.setLastModified(param.getModifiedDate())) {
    					Log.w(TAG, "Can not modify lastModified");
    				}
    				if (bDestExist)
    					returnCode = 3;
    				else
    				{
    					// A status other than 200 or 201 ends the download with -1 before the body
    					// is written.
    					if (resultCode == HttpStatus.SC_CREATED || resultCode == HttpStatus.SC_OK)
    						returnCode = 1;
    				}
    				param.setReturnCode(returnCode);				
					// Only completed downloads are handed to the media scanner.
					if (scanner != null) {
						scanner.addScanFile(localPath);
					}					
    			}
            } catch (HttpException e) {
                e.printStackTrace();
                handleException(e.getMessage());
                param.setReturnCode(-1);
            } catch (IOException e) {
                e.printStackTrace();
                handleException(e.getMessage());
                param.setReturnCode(-1);
                // An incomplete file is not kept
                if (out != null) {
                    lfile.delete();
                }
            } finally {
            	if (in != null) {
            		try {
            			in.close();
            		} catch (IOException e) {
            			Log.e(TAG, e.getMessage(), e);
                        handleException(e.getMessage());
            		}
            	}
            	if (out != null) {
            		try {
            			out.close();
            		} catch (IOException e) {
            			Log.e(TAG, e.getMessage(), e);
                        handleException(e.getMessage());
            			param.setReturnCode(-1);
            		}
            	}
            }
            get.releaseConnection();
        }
        return param;
    }  

    /**
     * No keys are stored; access depends only on the Wi-Fi link.
     */
    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity entity) {
        return false;
    }

    /**
     * Always reports success without contacting the server; access rests on the checks in
     * getConnection.
     */
    @Override
    public int authenticate(Context context, CloudAuthEntity entity) {
        return 1;
    }
    /**
     * Function used to delete a folder/file from Airstash.
     * @param context - Activity context.
     * @param param - entry holding the cloud path
     * @return - true if the server answered 200, 201 or 204.
     */
    @Override
    public boolean deleteFile(MetadataEntity param, Context context)
    {
    	 boolean result = false;
     	  // Decoding first means that URI, built with escaped set to false, escapes the path
     	  // exactly once.
     	  String  stashpath1  =decodeFileName(param.getCloudFilePath()); 
     	  // a path under the files root, as the scan stores it, is addressed there
     	  if (!stashpath1.contains(pathf))
     		  stashpath1 = pathf + stashpath1;
     	 if (getConnection(context))
          {
     		 DeleteMethod deleteMethod = new DeleteMethod();
     		 try {
     		    	// Failures here return false before the status is read.
     		    	deleteMethod.setURI(new URI(stashpath1, false));
     		    	httpClient.executeMethod(deleteMethod);
     		 } catch (HttpException e) {
     		    	e.printStackTrace();
                    handleException(e.getMessage());
                    return result;
     		 } catch (IOException e) {
     		    	e.printStackTrace();
                    handleException(e.getMessage());
                    return result;
     		 }
		// 200, 201 and 204 count as success, and the connection is released in both branches.
		if(deleteMethod.getStatusCode() == HttpStatus.SC_OK || deleteMethod.getStatusCode() == HttpStatus.SC_CREATED
				|| deleteMethod.getStatusCode() == HttpStatus.SC_NO_CONTENT) {
			result = true;
			deleteMethod.releaseConnection();
		} else {
			deleteMethod.releaseConnection();
		} 
          }
   	 return result;
    }
    
    /** 
     * Recursively create folders in webdav 
     */
    public boolean recursiveCreateFolder(Context context, String parentfolder, String convertedFilePath) {
    	if (convertedFilePath!=null) {
			try {
				// The last piece is the file name, so count stops before it and only the folders
				// are created; for example, "DCIM/Camera/x.jpg" creates DCIM and then Camera.
				String [] SplitPath = convertedFilePath.split("/");
				int local_parent_pos, count;
				count=SplitPath.length -1;
				for (local_parent_pos=0;local_parent_pos<count;local_parent_pos++)
				{
					if (SplitPath[local_parent_pos]!=null && !"".equals(SplitPath[local_parent_pos]))
					{
						// Each folder is created under the parent built so far, using the encoded
						// name.
						boolean FolderId = createFolder(context, EncodeFileName(SplitPath[local_parent_pos]), parentfolder);
						if (!FolderId)
							break;
						// The parent grows one encoded level at a time, so each next folder is
						// created inside the last one.
						parentfolder += "/" + EncodeFileName(SplitPath[local_parent_pos]);
					}	
				}
				// The loop stops early only when createFolder fails, and that makes the result
				// false.
				if (local_parent_pos != count)
					return false;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
                handleException(e.getMessage());
				return false;
			}
    	}		
        return true;
    }
    /**
     * This method creates a new folder at the given location on the Airstash.
     * @param context - Activity context
     * @param folderName - New folder name
     * @param stashpath - New folder location
     * @return - true if the folder exists or was created
     */
    public boolean createFolder(Context context, String folderName, String stashpath)
    {
    	 boolean result = false;
    	 String folName = folderName;
		if (httpClient == null)
			httpClient = getHTTPConnection();
		if (getConnection(context)) {
			// An empty name needs no request and counts as success, but only when getConnection
			// succeeded.
			if (!folderName.equals("")) {

				// The trailing slash makes stashpath match the paths that listContents stores.
				if (!stashpath.endsWith("/"))
					stashpath += "/";
				// files must not be null here; after clearPreference or isRequireScanning a
				// listing must run first. A folder already listed under the same path, matched
				// case-insensitively, returns true with no request.
				for(MetaData dir: files)
				{
					if (dir.getisDir() && dir.getFileName().equalsIgnoreCase(folderName) && dir.getFilePath().equals(stashpath))
						return true;
				}

				if (!folderName.endsWith("/"))
					folderName += "/";
				// MKCOL addresses the collection with a trailing slash; any status other than 200
				// or 201 returns false.
				MkColMethod putMethod = new MkColMethod(stashpath +folderName);
				try {
					httpClient.executeMethod(putMethod);
				} catch (Exception e) {
					e.printStackTrace();
					handleException(e.getMessage());
					return result;
				}
				int response = putMethod.getStatusCode();
				Log.i(TAG, "succeed:\n" + putMethod.succeeded()+" response "+response +" SP: "+stashpath + "FN: "+folderName);
				putMethod.releaseConnection();
				if (response == 201 || response == 200) {
					result = true;
					// A created folder is added to the list so later calls see it without listing
					// again.
					MetaData mData = new MetaData();
					mData.setFileName(folName);
					mData.setFilePath(stashpath);
					mData.setisDir(true);
					mData.setContentType("text/directory");
					if (!findList(mData))
						files.add(mData);
				}
			} else {
				result = true;
			}
		}
    	 return result;
    }
    
    /**
     * Adds the hash of every file entry to mCurrentHash; the sum does not depend on list order,
     * and overflow wraps around.
     */
    public void generateCurrentHash() {
    	if (files != null) {
			for (MetaData fileData : files) {
				if (!fileData.getisDir()) {
					mCurrentHash += fileData.gethashCode();				
				}
			}
    	}
		Log.i(TAG, "listDirectory:" + mCurrentHash);
	}    
    /**
     * Returns 1 when the hex of the fresh hash differs from the saved one or none is saved, and 0
     * otherwise; for example, hashes 10 and 20 sum to 30, which is "1e".
     */
    @Override
    public int isRequireScanning(Context context) {
      int result = 0;
      // The list is dropped so that the hash comes from a full new scan and not from cached
      // entries.
      files = null;
      listContentsAll();
      mCurrentHash = 0;
      generateCurrentHash(); 
      String storeHash = getCloudFolderHash(context);
      Log.i(TAG, "mCurrentHash = " + Long.toHexString(mCurrentHash));
      Log.i(TAG, "storeHash = " + storeHash);
      if (!Long.toHexString(mCurrentHash).equals(storeHash))
          result = 1;
      return result;
    }

    @Override
    public int getScanStatus(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(STASH_PREF_SCAN_STATUS, -99);
    }

    @Override
    public MetadataEntity getBackupMetadata(Context context, int arg1) {
       
        String xmlFileName = BackupFilesMetadata.getXmlFileName(11, 1);
        String xmlFilePath = BackupFilesMetadata.getXmlFilePath(context, 11, arg1);
        MetadataEntity param = new MetadataEntity();
        // The backup XML is read from the backup folder, and getFileFromCloud adds the files root
        // to this path.
        param.setCloudFilePath("/"+ "MemoryZone" + "/"+STASH_BACKUP_FOLDER + "/"+xmlFileName);
        param.setLocalFilePath(xmlFilePath);
        // checkfileexist is false, so the file is always fetched; any result other than 1 gives
        // null.
        param = getFileFromCloud(param, context, null, false, false, null);
        int result = param.getReturnCode();
        if (result != 1) {
            return null;
        }
        return param;
    }

    @Override
    public String[] getKeys(Context context) {
        return null;
    }

    /**
     * The stash is linked while the phone is joined to its Wi-Fi network: that network is kept for
     * getConnection to come back to, and the service is added.
     */
    @Override
    public void login(CloudLoginDialog dialog, String consumerKey, String consumerSecret, int wait, Context context) {
        WifiInfo wfInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wfInfo != null && wfInfo.getSSID() != null && wfInfo.getSSID().contains("AirStash")) {
            WebDav.isConnected = true;
            // The network id is kept so getConnection can rejoin this network later.
            WebDav.networkId = wfInfo.getNetworkId();
            dialog.setLoggedIn(addService(context));
        } else {
            Utils.showToastLong(context, context.getString(R.string.no_device_found));
            dialog.setLoggedIn(false);
        }
    }

    @Override
    public int renewAuthenticate(Context context, boolean param) {
        return 1;
    }
    
    @Override
    public CloudAuthEntity getAuthKeys(Context context) {
        CloudAuthEntity entity =  new CloudAuthEntity();
        return entity;
    }

    /**
     * Saves the service name under a shared preference key and returns whether the commit
     * succeeded.
     */
    @Override
    public boolean addService(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("mmm_prefs_cloud_service_name", "AirStash");
        return edit.commit();
    }

    @Override
    public MetadataEntity copyFileToInternal(MetadataEntity param, Context context, Handler handler,
            boolean overwrite, boolean checkCancel, MediaScanner ms) {
        return null;
    }    
    
    /**
     * Restores entries in order and returns the last result: -1 for a null list, 1 for an empty
     * one, and -99 when cancelled.
     */
    @Override
    public int restoreFileFromCloud(Context context, List<MetadataEntity> list,
            StoragePathConverter sPCon, MediaScanner scanFile, Handler handler) {
    	int result = -1;
        if (list == null) {
		result = -1;
        } else if (list.size() < 1) {
		result = 1;
        } else {
		// The cancel flag is cleared so that an earlier cancel does not stop this run.
		mCloudManager.setProcessCancel(false);
		for (MetadataEntity param : list) {
			if (mCloudManager.getProcessCancel()) {
				result = -99;
				break;
			}
			String orgPath = param.getConvertedFilePath();
			long size = param.getFileSize();
			// The cloud path starts as the unique value stored at upload time.
			param.setCloudFilePath(param.getUniqueValue());
			String localPath = sPCon.decodeApcpPath(orgPath);
			// A path that cannot be mapped returns at once: -15 when it is on fixed storage and at
			// most one fixed storage exists, and -11 otherwise.
			if (localPath == null) {
				if (sPCon.isFixedPath(orgPath) && sPCon.getFixedStorageCount() <= 1) {
					result = -15;
				} else {
					result = -11;
				}
				Message.obtain(mRestoreHandler, 1801,
						(int) size, result, orgPath).sendToTarget();
				return result;
			}
			param.setLocalFilePath(localPath);
			// the unique value holds the files root and the folder, so the file name is added
			String uniquePath = param.getUniqueValue();
			// For example, a unique value of pathf + "/MemoryZone/backup/DCIM/" with the local
			// file x.jpg becomes "/MemoryZone/backup/DCIM/x.jpg".
			if (uniquePath != null && uniquePath.startsWith(pathf) && uniquePath.endsWith("/"))
				param.setCloudFilePath(uniquePath.substring(pathf.length()) + new File(localPath).getName());
			// Each file is tried at most 20 times, ten seconds apart.
			int i=0;
			while (true) {
				// When the network settings forbid transfer, the loop stops with -999.
				if (!MmmSettingsManager.getInstance().isAvailableNetworkBySettings(context)) {
					result = -999;
					break;
				}
				MetadataEntity retParam = getFileFromCloud(param, context, handler, true, true, scanFile);
				result = retParam.getReturnCode();
				i++;
				// Success and the listed error codes end the retries; other failures, such as -1,
				// are tried again.
				if ((i>=20) || (result >= 1) || result == -3 || result == -14
						|| result == -400 || result == -16 || result == -12  
						|| mCloudManager.getProcessCancel()) {
					break;
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				    handleException(e.getMessage());
					e.printStackTrace();
				}
			}
			// Message 1801 reports the size, the result and the original path for each entry.
			if (mRestoreHandler != null) {
				Message.obtain(mRestoreHandler, 1801,
						(int) size, result, orgPath).sendToTarget();
			}
			// The first failure stops the whole list.
			if (result < 1) {
				break;
			}
		}
        }
        return result;
    }
	/**
	 * Contacts are not fetched from this storage; the method always returns null.
	 */
	@Override
	public MetadataEntity getFileFromCloudContacts(MetadataEntity param,
			Context context, Handler handler, boolean checkfileexist, boolean canCancel,
			MediaScanner scanFile) {
    	return null;
	}

    /**
     * Downloads without a local path land in this folder, as in getFileFromCloud.
     */
    @Override
    public String getOtgDownloadFolder() {
        return STASH_FOLDER;
    }      
    /**
     * Only logs; callers set their own return codes.
     */
    private void handleException(String error) {
        Log.e(TAG, error);
    }

    private static boolean isInsideFolder(File base, File file) {
        try {
            // The separator is added so that a sibling such as mystash2 does not pass as inside
            // mystash.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
