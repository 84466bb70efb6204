package com.valtalix.mz.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmsRestore {
	
	/**
	 * Runs the column probe before any parsing, so a provider that cannot be queried ends the
	 * restore before the file is read.
	 */
	@SuppressWarnings("deprecation")
	public int restoreXML(Context pContext,String inXmlPath) {
		Log.e(TAG, "SmsRestore 1");
		File inXml = new File(inXmlPath);
		// Stays -1 unless the whole try body completes, so a missing file or a root other than
		// "smsinfo" still yields 1, with nothing inserted.
		int result = -1;

		try {
			if(inXml.exists()){
				Log.e(TAG, "SmsRestore 2");
				
				String [] avalableColumns = null;
				Cursor cursor = null;
				try {
					// A null projection returns every column, and only the column names are used;
					// the cursor is closed in the finally block even when getColumnNames throws.
					cursor = pContext.getContentResolver().query(SmsReader.smsUriInbox, null, null, null, null);
					
					avalableColumns = cursor.getColumnNames();
				}
				catch(Exception ex){
					Log.e(TAG, ex.getMessage());
					return result;
				}
				finally {
					if(cursor != null)
						cursor.close();
				}
				
				Log.e(TAG, "SmsRestore 3");
				
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// reject DOCTYPE declarations so no external entities are resolved
				try {
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// feature not supported by this parser
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(inXml);
				doc.getDocumentElement().normalize();

				// Any other root element skips the loop entirely.
				if(doc.getDocumentElement().getNodeName().equals("smsinfo")) {

					// Returns every "entry" descendant in document order, however deeply nested,
					// and rows are inserted in that order.
					NodeList nList = doc.getElementsByTagName("entry");
					for (int temp = 0; temp < nList.getLength(); temp++) {
						Node nNode = nList.item(temp);
						Log.e(TAG, "SmsRestore 4");

						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							ContentValues values = new ContentValues();
							Element eElement = (Element) nNode;
							
							// Address, person, subject, body and service_center are left out of
							// the row when their text is empty. The element itself must be
							// present: item(0) is null for a missing child, and the resulting
							// exception ends the restore with -1.
							if(!eElement.getElementsByTagName("address").item(0).getTextContent().isEmpty()){
								if(SmsReader.findColumn("address", avalableColumns) == true)
									values.put("address", eElement.getElementsByTagName("address").item(0).getTextContent());
							}
							
							if(!eElement.getElementsByTagName("person").item(0).getTextContent().isEmpty()){
								if(SmsReader.findColumn("person", avalableColumns) == true )
									values.put("person", eElement.getElementsByTagName("person").item(0).getTextContent());
							}
							
							// Unlike the fields above, date, protocol and the fields that follow
							// are copied even when their text is empty, as long as the column
							// exists.
							if(SmsReader.findColumn("date", avalableColumns) == true)
								values.put("date", eElement.getElementsByTagName("date").item(0).getTextContent());
							
							if(SmsReader.findColumn("protocol", avalableColumns) == true)
								values.put("protocol", eElement.getElementsByTagName("protocol").item(0).getTextContent());
							
							// Only text equal to "true", ignoring case, becomes "1"; for example
							// "TRUE" gives "1" but "1" or an empty value gives "0".
							if(SmsReader.findColumn("read", avalableColumns) == true)
								values.put("read", (Boolean.parseBoolean(eElement.getElementsByTagName("read").item(0).getTextContent()))?"1":"0");
								

							
							if(!eElement.getElementsByTagName("subject").item(0).getTextContent().isEmpty()){
								if(SmsReader.findColumn("subject", avalableColumns) == true)
									values.put("subject", eElement.getElementsByTagName("subject").item(0).getTextContent());
							}
							
							
							if(!eElement.getElementsByTagName("body").item(0).getTextContent().isEmpty()){
								if(SmsReader.findColumn("body", avalableColumns) == true)
									values.put("body", eElement.getElementsByTagName("body").item(0).getTextContent());
							}
							
							if(!eElement.getElementsByTagName("service_center").item(0).getTextContent().isEmpty()){ 
								if(SmsReader.findColumn("service_center", avalableColumns) == true)
									values.put("service_center", eElement.getElementsByTagName("service_center").item(0).getTextContent());
							}
							
							if(SmsReader.findColumn("deletable", avalableColumns) == true )
								values.put("deletable", eElement.getElementsByTagName("deletable").item(0).getTextContent());
							
							if(SmsReader.findColumn("seen", avalableColumns) == true)
								values.put("seen", eElement.getElementsByTagName("seen").item(0).getTextContent());
							
							if(SmsReader.findColumn("group_id", avalableColumns) == true )
								values.put("group_id", eElement.getElementsByTagName("group_id").item(0).getTextContent());
							
							if(SmsReader.findColumn("group_type", avalableColumns) == true)
								values.put("group_type", eElement.getElementsByTagName("group_type").item(0).getTextContent());
							
							if(SmsReader.findColumn("app_id", avalableColumns) == true )
								values.put("app_id", eElement.getElementsByTagName("app_id").item(0).getTextContent());
							
							if(SmsReader.findColumn("msg_id", avalableColumns) == true)
								values.put("msg_id", eElement.getElementsByTagName("msg_id").item(0).getTextContent());
							
							if(SmsReader.findColumn("callback_number", avalableColumns) == true )
								values.put("callback_number", eElement.getElementsByTagName("callback_number").item(0).getTextContent());
							
							if(SmsReader.findColumn("reserved", avalableColumns) == true)
								values.put("reserved", eElement.getElementsByTagName("reserved").item(0).getTextContent());
							
							if(SmsReader.findColumn("pri", avalableColumns) == true )
								values.put("pri", eElement.getElementsByTagName("pri").item(0).getTextContent());
							
							if(SmsReader.findColumn("teleservice_id", avalableColumns) == true)
								values.put("teleservice_id", eElement.getElementsByTagName("teleservice_id").item(0).getTextContent());
							
							Uri destination = Uri.parse("content://sms/"+eElement.getElementsByTagName("source").item(0).getTextContent());
							try{
								pContext.getContentResolver().insert(destination, values);
								Log.e(TAG, "SmsRestore 5");
							}catch(Exception ex){
								Log.e(TAG, ex.getMessage());
								// Rows inserted for earlier entries stay in the provider when a
								// later insert fails.
								return result;
							}
						}
					}
				}
					
			}
			
			result = 1;
			
		} catch (IOException e) {
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			result = -1;
		}
		
		return result;
	}

	private static final String TAG = SmsRestore.class.getSimpleName();
}
