/*
 * Reads SMS rows from the inbox, sent, draft, outbox, failed, queued and undelivered provider URIs
 * into one static list, then writes that list as an XML backup in the cache or backup directory.
 * getSms clears the list and refills it through addSmsContent, which maps each cursor row onto an
 * SMSMetaData. getCount, countBytes and backupMessages each trigger a read when the list is empty.
 * backupMessages builds a dom4j document from the list and passes it to createXml to be written.
 */
package com.valtalix.mz.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valtalix.mz.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SmsReader {
  private static final String TAG = SmsReader.class.getSimpleName() ;  
  /**
   * Static, so every SmsReader instance shares this list, and a refill by one instance replaces
   * what the others see.
   */
  private static List<SMSMetaData> SMSList = new ArrayList<SMSMetaData>() ;
  
  public static final String FAILURE_REASON_NO_ENTRY = "There's no exportable in the database";
  public static final String FAILURE_REASON_FAILED_TO_GET_DATABASE_INFO = "Failed to get database information";
  public static final String MESSAGE_FILENAME = "message.xml";
  /**
   * Both countBytes and backupMessages build their file path from this name, so both measure and
   * write the same file.
   */
  public static final String MESSAGE_CLOUD_BACKUP_FILENAME = "message_backup.xml";
  /**
   * Names used in the backup XML: an smsinfo root holding status, CurrentDate, size and
   * restoreCandidates. Each entry child of restoreCandidates carries a serial attribute.
   */
  public final static String NODE_METADATA_SERIAL = "serial";
  public final static String NODE_SMSINFO = "smsinfo";	
  public final static String NODE_METADATA_ENTRY = "entry";
  public final static String NODE_METADATA_RESTORE_CANDIDATES = "restoreCandidates";
  public final static String NODE_BACKUP_STATUS = "status";
  public final static String NODE_CURR_DATE = "CurrentDate";
  public final static String NODE_SMS_SIZE = "size";
  public static final String TIME_FORMAT = "EEE, dd MMM yyyy hh:mm:ss Z";
  
	  
  static final Uri smsUriInbox=Uri.parse("content://sms/inbox");
  static final Uri smsUriSent=Uri.parse("content://sms/sent");
  static final Uri smsUriDraft=Uri.parse("content://sms/draft");
  static final Uri smsUriOutbox=Uri.parse("content://sms/outbox");
  static final Uri smsUriFailed=Uri.parse("content://sms/failed");
  static final Uri smsUriQueued=Uri.parse("content://sms/queued");
  static final Uri smsUriUndel=Uri.parse("content://sms/undelivered");
  static final Uri smsUriConv=Uri.parse("content://sms/conversations");
  
  public SmsReader()
  { 
	  
  }
  
  /**
   * Empties the shared list if it holds anything, then appends each box in a fixed order, so the
   * list is grouped with inbox rows first. Returns true only when every box was read. Rows from a
   * box that failed part-way stay in the list.
   */
  public boolean getSms(final Context context)
  {
	  boolean resultvalue=false;
	  // Replacing the list instead of appending to it keeps repeated calls from duplicating
	  // messages.
	  if(SMSList.size() >0 ){
		  SMSList = null;
		  SMSList = new ArrayList<SMSMetaData>() ;
	  }
	  resultvalue=addSmsContent(context, smsUriInbox);
	  // the other boxes are only read when the inbox could be read
	  if(resultvalue)
	  {
		  // The non-short-circuit & still queries each remaining box after one fails, so later
		  // boxes keep adding their rows.
		  resultvalue=resultvalue & addSmsContent(context, smsUriSent);
		  resultvalue=resultvalue & addSmsContent(context, smsUriDraft);
		  resultvalue=resultvalue & addSmsContent(context, smsUriOutbox);
		  resultvalue=resultvalue & addSmsContent(context, smsUriFailed);
		  resultvalue=resultvalue & addSmsContent(context, smsUriQueued);
		  resultvalue=resultvalue & addSmsContent(context, smsUriUndel);
	  }
	  return (resultvalue&true);
  }
  
  /**
   * Linear, case-sensitive scan that returns false for an empty array. colname must not be null
   * because equals is called on it. Null entries in the array are simply passed over.
   */
  public static boolean findColumn(String colname,
              String[] array) {
      for(String str : array) {
          if(colname.equals(str)) {
              return true;
          }
      }
      return false;
  }
  
  /**
   * Queries every column and row of uri, with no filter or sort order, and appends one SMSMetaData
   * per row to the shared list. Returns false when no cursor comes back or any row throws. The
   * cursor is closed in all cases.
   */
  public boolean addSmsContent(Context context, Uri uri)
  {
	  Cursor cursor = null;
	  try{
		cursor = context.getContentResolver().query(uri, null, null, null, null);
	    if (cursor == null)  return false;
	    
	    // Read once, so each column can be checked before use. Providers differ in which columns
	    // they expose, and getColumnIndex gives -1 for a column that is missing.
	    String[] columns=cursor.getColumnNames();
	    
        while (cursor.moveToNext()) {
        SMSMetaData sms = new SMSMetaData();
		sms.setSource(uri.toString().substring("content://sms/".length()));
		// Parsed from the string value. A null value throws NumberFormatException, which ends this
		// box with false.
		if (findColumn("_id", columns))
			sms.setID(Long.parseLong(cursor.getString(cursor.getColumnIndex("_id"))));
		if (findColumn("thread_id", columns))
			sms.setTID(Long.parseLong(cursor.getString(cursor.getColumnIndex("thread_id"))));
		if (findColumn("address", columns))
			sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		if (findColumn("person", columns))
			sms.setPerson(cursor.getString(cursor.getColumnIndex("person")));
		if (findColumn("date", columns))
			sms.setDate(Long.parseLong(cursor.getString(cursor.getColumnIndex("date"))));
		if (findColumn("date_sent", columns))
			sms.setDateSent(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_sent"))));
		if (findColumn("protocol", columns))
			sms.setProtocol(cursor.getInt(cursor.getColumnIndex("protocol")));
		// Parsed as a long, and any non-zero value counts as read: 1 gives true, 0 gives false.
		if (findColumn("read", columns))
			sms.setReadStatus(Long.parseLong(cursor.getString(cursor.getColumnIndex("read")))!=0);
		if (findColumn("status", columns))
			sms.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		if (findColumn("type", columns))
			sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
		if (findColumn("reply_path_present", columns))
			sms.setRpp(cursor.getInt(cursor.getColumnIndex("reply_path_present")));
		if (findColumn("subject", columns))
			sms.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
		if (findColumn("body", columns))
			sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
		if (findColumn("service_center", columns))
			sms.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
		if (findColumn("locked", columns))
			sms.setLock(cursor.getInt(cursor.getColumnIndex("locked"))!=0);
		if (findColumn("error_code", columns))
			sms.setErrCode(cursor.getInt(cursor.getColumnIndex("error_code")));
		if (findColumn("seen", columns))
			sms.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
		if (findColumn("deletable", columns))
			sms.setDeletable(cursor.getInt(cursor.getColumnIndex("deletable")));
		if (findColumn("hidden", columns))
			sms.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
		if (findColumn("group_id", columns))
			sms.setGID(cursor.getInt(cursor.getColumnIndex("group_id")));
		if (findColumn("group_type", columns))
			sms.setGType(cursor.getInt(cursor.getColumnIndex("group_type")));
		if (findColumn("app_id", columns))
			sms.setAID(cursor.getInt(cursor.getColumnIndex("app_id")));
		if (findColumn("msg_id", columns))
			sms.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
		if (findColumn("callback_number", columns))
			sms.setCallBack(cursor.getInt(cursor.getColumnIndex("callback_number")));
		if (findColumn("reserved", columns))
			sms.setReserved(cursor.getInt(cursor.getColumnIndex("reserved")));
		if (findColumn("pri", columns))
			sms.setpri(cursor.getInt(cursor.getColumnIndex("pri")));
		if (findColumn("teleservice_id", columns))
			sms.setTeleService(cursor.getInt(cursor.getColumnIndex("teleservice_id")));
		
		// Added even when none of the known columns exist, in which case only source is set.
		SMSList.add(sms);
        }	    
	    }
	    catch (Exception e)
	    {
	      // Any failure, including one bad row, makes this box report false. Rows already added
	      // remain in the list.
	      Log.e(TAG, e.getMessage());  	
	      return false;
	    }
	    finally
	    {
	      if (cursor != null) cursor.close();
	    }
	  return true; 
  }
  
  /**
   * Returns the byte length of the backup file for memorytype, writing the file first through
   * backupMessages if it does not exist. If the file is still missing after that, returns the sum
   * of getSmsSize over the list instead. Returns 0 when an empty list cannot be read or when
   * anything throws.
   */
  public long countBytes(Context context, int memorytype)
  { 
	  long totalsize = 0;

	  if(SMSList == null )
	    totalsize = -1;
	  else if( (SMSList.size() == 0) && (!getSms(context))) 
		  totalsize = 0;
	  else
	  {
		  try{
		   
		  // 1 selects the backup directory, any other value the cache directory
		  if (memorytype == 1) {
			String  path = Utils.getBackupFilePath()+File.separator+MESSAGE_CLOUD_BACKUP_FILENAME;
		  File f = new File(path);
		  // An existing file is measured as it is, even if the list has changed since then,
		  // because createXml never overwrites a file.
		  if(f.exists()){
		  totalsize = f.length(); 
		  }else{
			  backupMessages(context,memorytype);
			  File f1 = new File(path);
			  if(f1.exists()){
		      totalsize = f1.length();}
			  else{
				  // Fallback estimate: two messages estimated at 116 and 120 give 236.
				  for (SMSMetaData sms: SMSList)
					 totalsize+=sms.getSmsSize();
			  }
		  }	  
		  }
		  else {
			  String  path = context.getCacheDir().getPath()+File.separator+MESSAGE_CLOUD_BACKUP_FILENAME;
			  File f = new File(path);
			  if(f.exists()){
			totalsize = f.length();}
			  else{
				  backupMessages(context,memorytype);
				  File f1 = new File(path);
				  if(f1.exists()){
			      totalsize = f1.length();}
				  else{
				  for (SMSMetaData sms: SMSList)
					 totalsize+=sms.getSmsSize();
					  }
				  }
			}
		  }catch(Exception e){
			  totalsize =  0;
		  }
	  }
	  return totalsize;
  }
  
  /**
   * Refills an empty list but ignores whether the read succeeded, so a failed read can still
   * return a partial count.
   */
  public int getCount(Context context)
  {
	     if( SMSList == null )
		    return -1;
         
	     if(SMSList.size() == 0 )  
	      getSms(context);
 
	     return SMSList.size();
  }
  
  /**
   * Builds the whole backup document in memory from the shared list and writes it through
   * createXml. The target is the backup directory when memorytype is 1, otherwise the cache
   * directory. Returns false when a fresh read fails or anything throws; otherwise returns
   * createXml's result.
   */
  public boolean backupMessages(Context context, int memorytype)
  {
		try {

			String backupFileName;
			if (SMSList == null)
				getSms(context);
			// getCount already rereads an empty list, so this is a second attempt. If the provider
			// is readable but has no rows, getSms returns true and a document with zero entries is
			// written.
			if (getCount(context) == 0) {
				if ((!getSms(context)))
					return false;
			}
			Document document = DocumentHelper.createDocument();
			Date smsDate = new Date();
			long lcurrentDate = smsDate.getTime();
			Element SmsInfo = document.addElement(NODE_SMSINFO);
			// status and size both hold the message count. CurrentDate holds the build time in
			// milliseconds since the epoch.
			Element Status = SmsInfo.addElement(NODE_BACKUP_STATUS);
			Status.addText(String.valueOf(getCount(context)));
			Element currentdate = SmsInfo.addElement(NODE_CURR_DATE);
			currentdate.addText(String.valueOf(lcurrentDate));
			int sizestore = getCount(context);
			if (sizestore != -1)
				SmsInfo.addElement(NODE_SMS_SIZE).addText(
						String.valueOf(sizestore));
			Element restoreCandidates = SmsInfo
					.addElement(NODE_METADATA_RESTORE_CANDIDATES);
			// Serial numbers start at 1 and follow list order, so inbox messages come first.
			int index = 1;
			for (SMSMetaData smsMetaData : SMSList) {
				Element entry = restoreCandidates
						.addElement(NODE_METADATA_ENTRY)
						.addAttribute(NODE_METADATA_SERIAL,
								String.valueOf(index));
				entry.addElement("source").addText(
						String.valueOf(smsMetaData.getSource()));			
				entry.addElement("_id").addText(
						String.valueOf(smsMetaData.getID()));
				entry.addElement("thread_id").addText(
						String.valueOf(smsMetaData.getTID()));
				// String.valueOf writes a null address or person as the text "null". Subject,
				// body, service center and link below are written as empty text instead.
				entry.addElement("address").addText(
						String.valueOf(smsMetaData.getAddress()));
				entry.addElement("person").addText(
						String.valueOf(smsMetaData.getPerson()));
				entry.addElement("date").addText(
						String.valueOf(smsMetaData.getDate()));
				entry.addElement("date_sent").addText(
						String.valueOf(smsMetaData.getDateSent()));
				entry.addElement("protocol").addText(
						String.valueOf(smsMetaData.getProtocol()));
				entry.addElement("read").addText(
						String.valueOf(smsMetaData.getReadStatus()));
				entry.addElement("status").addText(
						String.valueOf(smsMetaData.getStatus()));
				entry.addElement("type").addText(
						String.valueOf(smsMetaData.getType()));
				entry.addElement("reply_path_present").addText(
						String.valueOf(smsMetaData.getRpp()));
				if (smsMetaData.getSubject() != null)
					entry.addElement("subject").addText(
							smsMetaData.getSubject());
				else
					entry.addElement("subject").addText("");
				if (smsMetaData.getBody() != null)
					entry.addElement("body").addText(smsMetaData.getBody());
				else
					entry.addElement("body").addText("");
				if (smsMetaData.getServiceCenter() != null)
					entry.addElement("service_center").addText(
							smsMetaData.getServiceCenter());
				else
					entry.addElement("service_center").addText("");
				entry.addElement("deletable").addText(
						String.valueOf(smsMetaData.getDeletable()));
				entry.addElement("seen").addText(
						String.valueOf(smsMetaData.getSeen()));
				entry.addElement("error_code").addText(
						String.valueOf(smsMetaData.getErrCode()));
				entry.addElement("hidden").addText(
						String.valueOf(smsMetaData.getHidden()));
				entry.addElement("group_id").addText(
						String.valueOf(smsMetaData.getGID()));
				entry.addElement("group_type").addText(
						String.valueOf(smsMetaData.getGtype()));
				entry.addElement("app_id").addText(
						String.valueOf(smsMetaData.getAID()));
				entry.addElement("msg_id").addText(
						String.valueOf(smsMetaData.getMsgId()));
				entry.addElement("callback_number").addText(
						String.valueOf(smsMetaData.getCallback()));
				entry.addElement("reserved").addText(
						String.valueOf(smsMetaData.getReserved()));
				entry.addElement("pri").addText(
						String.valueOf(smsMetaData.getPri()));
				entry.addElement("teleservice_id").addText(
						String.valueOf(smsMetaData.getTeleService()));
				if (smsMetaData.getlink() != null)
					entry.addElement("link_url").addText(
							smsMetaData.getlink());
				else
					entry.addElement("link_url").addText("");
				
				index++;
			}

			if (memorytype != 1) 
				backupFileName = context.getCacheDir().getPath() + File.separator + MESSAGE_CLOUD_BACKUP_FILENAME;
			 			
		    else 
				backupFileName = Utils.getBackupFilePath() + File.separator + MESSAGE_CLOUD_BACKUP_FILENAME;
			// Because createXml skips existing files, an older backup at this path is kept and
			// this document is dropped, while true is still returned.
			return createXml(document, backupFileName);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	return false;
  }
  
  /**
   * Writes the document's XML text to xmlFileName only when no file exists there, creating parent
   * directories first. Returns false for a null document or a failed write. Returns true both
   * after writing and when a file was already present.
   */
  public boolean createXml(Document xmlDocument, String xmlFileName) {
		if (xmlDocument == null) {
			return false;
		}

		File xmlFile = new File(xmlFileName);
		if (!xmlFile.exists()) {
			// The mkdirs result is not checked. If the directories cannot be made, opening the
			// stream fails and false is returned.
			xmlFile.getParentFile().mkdirs();

			if (xmlFile.isDirectory()) {
				Log.e(TAG, "file is directory");
				return false;
			} else {
				FileOutputStream fos = null;
				try {
					Log.i(TAG, xmlFileName);
					fos = new FileOutputStream(xmlFile);
					// getBytes encodes with the platform default charset.
					fos.write(xmlDocument.asXML().getBytes());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
					return false;
				} catch (Exception e) {
					Log.e(TAG, "Exception " + e.getMessage(), e);
					return false;
				} finally {
					if (fos != null) {
						try {
							// Closed in finally so the stream is released even when write throws.
							// A failed close is only logged and does not change the result.
							fos.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
			}
		} else {
			return true;
		}
		return true;

	}
  
  
}
