/*
 * Holds the event names and attribute keys the app reports through the Localytics library, plus
 * static helpers that turn counts, sizes and memory-type codes into fixed text labels. Event names
 * sit in EVENT_NAME, and a nested class named after an event keeps that event's attribute keys in
 * its ATTRIBUTE_NAME class. Two shared static lists hold positional values, and both start empty,
 * so each must be filled by its init method before any index-based setter or getter runs.
 * getCustomDimension also keeps a static first-call timestamp, so the elapsed time it reports is
 * measured from that first call.
 */
package com.valtalix.mz.localytics;

import com.localytics.android.LocalyticsSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member used from outside is static or a compile-time constant, so callers never need an
 * instance of this class.
 */
public class LocalyticsConstants {

	/**
	 * True until getCustomDimension first runs; that first call only records the start time and
	 * reports zero elapsed seconds.
	 */
	private static boolean bFirstRun = true;
	/**
	 * Wall-clock milliseconds taken at the first getCustomDimension call; it stays 0 before then
	 * and is never reset afterwards.
	 */
	private static long lNowTime = 0;
	/**
	 * Holds six positional values once initializeCustomDimensions has run; getCustomDimension
	 * overwrites index 3 and returns this same list object, so a caller holding it sees later
	 * updates until the list is replaced.
	 */
	public static List<String> custom_dimensions = new ArrayList<String>();
	/**
	 * Public, so other code can read or replace it directly; the accessors below reach its entries
	 * only by index.
	 */
	public static List<String> remote_utilization = new ArrayList<String>();
	/**
	 *  Event names
	 */
	public class EVENT_NAME {
		/**
		 * Several names here have a matching nested class below that holds their attribute keys,
		 * for example FILES_SHARED.ATTRIBUTE_NAME.SHARE_METHOD for FILES_SHARED; others, such as
		 * APP_ERROR, have no such class.
		 */
		public static final String MEMORY_OVERVIEW_SUMMARY = "Memory Overview Summary";
		public static final String FILES_RESTORED ="Files Restored";
		public static final String FILES_BACKED_UP = "Files Backed Up";
		public static final String FILES_BROWSED = "Files Browsed";
		public static final String FILES_RENAMED = "Files Renamed";
		public static final String FILES_PRIVACY_CHANGED = "Files Privacy Changed";
		public static final String FILES_SHARED = "Files Shared";
		public static final String FILES_DELETED = "Files Deleted";
		public static final String FILES_TRANSFERRED = "Files Transferred";
		public static final String ACCOUNT_LINKED = "Account Linked";
		public static final String INAND_INFO = "iNAND Info";
		public static final String OPTIMEM_COMPLETE = "OptiMem Complete";
		public static final String APP_OPENED = "App Opened";
		public static final String APP_BACKGROUNDED = "App Backgrounded";
		public static final String APP_ERROR = "App Error";
		public static final String APP_EXCEPTION = "App Exception";
		public static final String FILES_SUMMARY_MB = "Files Summary(MB)";
		public static final String FILES_SUMMARY_NO = "Files Summary(#)";
		public static final String OPTIMEM_NOTIFICATION_CLICKED = "OptiMem Notification Clicked";
	}
	
	/**
	 * Attributes - Buckets
	 */

	//custom Dimensions
	public static void initializeCustomDimensions()
	{
		// Assigning a new list detaches any list returned earlier by getCustomDimension, so later
		// updates no longer reach it; the adds below then fill indexes 0 to 5 in order.
		custom_dimensions = new ArrayList<String>();
		custom_dimensions.clear();
		custom_dimensions.add("0.0");
		custom_dimensions.add("16 GB");
		custom_dimensions.add("10%");
		// Index 3 is the slot that getCustomDimension overwrites with the elapsed-time range on
		// every call, so this default is replaced on the first call.
		custom_dimensions.add("00");
		custom_dimensions.add("No");
		custom_dimensions.add("0");
	}
	
	public static List<String> getCustomDimension(LocalyticsSession localyticsSession)
	{
		String sTime;
		long lElapsed = 0;
		// The first call only records the start time, so it reports 0 seconds; for example, a call
		// made 42.9 seconds later reports 42, because integer division truncates.
		if(bFirstRun)
		{
			lNowTime = System.currentTimeMillis();		
			bFirstRun = false;
		}
		else
		{
			// Every call after the first reports the seconds elapsed since the first call, whose
			// timestamp is kept in lNowTime.
			lElapsed = (System.currentTimeMillis() - lNowTime) / 1000;
		}
		  // The elapsed seconds are narrowed from long to int and passed to the library's
		  // ranged-attribute helper with bounds 0 and 100 and step 1; the returned label replaces
		  // the default.
		  sTime = LocalyticsSession.createRangedAttribute((int)lElapsed, 0, 100, 1);
		  // Throws IndexOutOfBoundsException if initializeCustomDimensions has not run, because
		  // the list then has fewer than four entries.
		  custom_dimensions.set(3, sTime);	
		 return custom_dimensions;
	}
	
	//remote_utilization
	public static void initRemoteUtilization()
	{
		// This replaces the list with three defaults at indexes 0 to 2. Calling
		// setRemoteUtilization before this throws, because the original list is empty.
		remote_utilization = new ArrayList<String>();
		remote_utilization.clear();
		remote_utilization.add("00");
		remote_utilization.add("00");
		// These three defaults are the only entries, so valid locations for the accessors below
		// are 0, 1 and 2 until someone changes the list directly.
		remote_utilization.add("00000");
		
	}
	
	public static void setRemoteUtilization(int location,String Utilization)
	{
		// List.set(int, E) replaces the entry in place, so the list size does not change.
		// location must be below the current size, or IndexOutOfBoundsException is thrown.
		remote_utilization.set(location, Utilization);
	}
	
	public static String getRemoteUtilization(int location)
	{
		// This throws IndexOutOfBoundsException if location is outside the current list size.
		return  remote_utilization.get(location);
		
	}
	
	/**
	 * Video bucket
	 */
	public static String getVideoBucket(long value) {
		// The ranges are contiguous, so every non-negative value lands in exactly one branch; for
		// example, 30 fails the first three tests and returns "026 to 050", and 151 or more
		// returns "150+". A negative value matches no branch and returns the empty string.
		String bucket = "";
		if (value == 0) {
			bucket = "000";
		} else if (value > 0 && value <= 10) {
			// The value > 0 test keeps negative values out of this first range, so they fall
			// through to the empty-string default.
			bucket = "001 to 010";
		} else if (value >= 11 && value <= 25) {
			bucket = "011 to 025";
		}  else if (value >= 26 && value <= 50) {
			bucket = "026 to 050";
		}  else if (value >= 51 && value <= 100) {
			bucket = "051 to 100";
		}  else if (value >= 101 && value <= 150) {
			bucket = "101 to 150";
		} else if (value >= 151) {
			bucket = "150+";
		}

		return bucket;
	}


	/**
	 * photos/ Music bucket
	 */
	public static String getPhotoOrMusicBucket(long value) {
		// The labels are zero-padded to four digits, so as strings they sort in range order; for
		// example, 600 returns "0501 to 1000" and 5001 or more returns "5000+". A negative value
		// returns the empty string.
		String bucket = "";
		if (value == 0) {
			bucket = "0000";
		} else if (value > 0 && value <= 25) {
			bucket = "0001 to 0025";
		} else if (value >= 26 && value <= 50) {
			bucket = "0026 to 0050";
		}  else if (value >= 51 && value <= 100) {
			bucket = "0051 to 0100";
		}  else if (value >= 101 && value <= 250) {
			bucket = "0101 to 0250";
		}  else if (value >= 251 && value <= 500) {
			bucket = "0251 to 0500";
		}  else if (value >= 501 && value <= 1000) {
			bucket = "0501 to 1000";
		} else if (value >= 1001 && value <= 5000) {
			bucket = "1001 to 5000";
		}
		else if (value >= 5001) {
			bucket = "5000+";
		}

		return bucket;
	}

	/**
	 * MB bucket - Big one
	 */
	public static String getMBBigBucket(long value) {
		// Gives finer steps than the small bucket and continues past 5000; for example, 2500
		// returns "02001 to 03000", 12000 returns "10001 to 20000" and 50001 or more returns
		// "50000+". A negative value returns the empty string.
		String bucket = "";
		if (value == 0) {
			bucket = "00000";
		} else if (value > 0 && value <= 100) {
			bucket = "00001 to 00100";
		} else if (value >= 101 && value <= 200) {
			bucket = "00101 to 00200";
		}  else if (value >= 201 && value <= 300) {
			bucket = "00201 to 00300";
		}  else if (value >= 301 && value <= 400) {
			bucket = "00301 to 00400";
		}  else if (value >= 401 && value <= 500) {
			bucket = "00401 to 00500";
		}  else if (value >= 501 && value <= 1000) {
			bucket = "00501 to 01000";
		}  else if (value >= 1001 && value <= 2000) {
			bucket = "01001 to 02000";
		} else if (value >= 2001 && value <= 3000) {
			bucket = "02001 to 03000";
		}else if (value >= 3001 && value <= 4000) {
			bucket = "03001 to 04000";
		}else if (value >= 4001 && value <= 5000) {
			bucket = "04001 to 05000";
		}
		else if (value >= 5001 && value <= 10000) {
			bucket = "05000 to 10000";
		}
		else if (value >= 10001 && value <= 20000) {
			bucket = "10001 to 20000";
		}
		else if (value >= 20001 && value <= 30000) {
			bucket = "20001 to 30000";
		}
		else if (value >= 30001 && value <= 40000) {
			bucket = "30001 to 40000";
		}
		else if (value >= 40001 && value <= 50000) {
			bucket = "40001 to 50000";
		}
		else if (value >= 50001) {
			bucket = "50000+";
		}
		return bucket;
	}

	/**
	 * MB bucket - small bucket
	 */
	public static String getMBSmallBucket(long value) {
		// Matches the big bucket up to 5000 but stops there, so 12000 returns "5000+" here while
		// the big bucket gives "10001 to 20000"; a negative value returns the empty string.
		String bucket = "";
		if (value == 0) {
			bucket = "0000";
		} else if (value > 0 && value <= 100) {
			bucket = "0001 to 0100";
		} else if (value >= 101 && value <= 200) {
			bucket = "0101 to 0200";
		}  else if (value >= 201 && value <= 300) {
			bucket = "0201 to 0300";
		}  else if (value >= 301 && value <= 400) {
			bucket = "0301 to 0400";
		}  else if (value >= 401 && value <= 500) {
			bucket = "0401 to 0500";
		}  else if (value >= 501 && value <= 1000) {
			bucket = "0501 to 1000";
		}
		else if (value >= 1001 && value <= 2000) {
			bucket = "1001 to 2000";
		}
		else if (value >= 2001 && value <= 3000) {
			bucket = "2001 to 3000";
		}
		else if (value >= 3001 && value <= 4000) {
			bucket = "3001 to 4000";
		}
		else if (value >= 4001 && value <= 5000) {
			bucket = "4001 to 5000";
		}
		else if (value >= 5001) {
			bucket = "5000+";
		}
		return bucket;
	}

	/**
	 *  Memory Types
	 */
    public static String getMemTypeString(int mMemoryType){
		
		// Maps a numeric memory-type code to its display name, for example 4 to "Google Drive" and
		// 14 to "Dual Drive"; any other code, such as 11, 12, 13 or a negative number, returns the
		// empty string.
		String localytics_memtype = "";
		if (mMemoryType == 1) {
			localytics_memtype = "Memory Card";
		}else if (mMemoryType == 0) {
			localytics_memtype = "Internal";
		}else if (mMemoryType == 2) {
			localytics_memtype = "Dropbox";
		}else if (mMemoryType == 3) {
			localytics_memtype = "Box";
		}else if (mMemoryType == 4) {
			localytics_memtype = "Google Drive";
		}else if (mMemoryType == 5) {
			localytics_memtype = "Picasa";
		}else if (mMemoryType == 6) {
			localytics_memtype = "SygarSync";
		}else if (mMemoryType == 8) {
			localytics_memtype = "Facebook";
		}else if (mMemoryType == 7) {
			localytics_memtype = "SkyDrive";
		}else if (mMemoryType == 9) {
			localytics_memtype = "Amazon";
		}else if (mMemoryType == 10) {
			localytics_memtype = "UbuntuOne";
		}else if (mMemoryType == 14) {
			localytics_memtype = "Dual Drive";
		}
		
		return localytics_memtype;
		
	}
	
	/**
	 * Attributes - names
	 */

	public class OPTIMEM_NOTIFICATION_CLICKED {
		/**
		 * Inner classes may declare static final String fields because these are compile-time
		 * constants, so callers read them by qualified name, such as
		 * OPTIMEM_NOTIFICATION_CLICKED.ATTRIBUTE_NAME.TYPE, without any instance.
		 */
		public class ATTRIBUTE_NAME {

			public static final String TYPE = "Type";
			
		}

	}  
	
	/**
	 * Holds attribute values rather than attribute names, kept beside the key class of the event
	 * with the same name.
	 */
	public class OPTIMEM_NOTIFICATION_CLICKED_VALUE {
		 public static final String SD_CARD_FULL = "No Space in SD Card Warning";
		public static final String INETRNAL_MEMORY_FULL_WARNING = "Internal Memory Low Warning";
		 public static final String RESULT = "Result";
		 public static final String PROGRESS = "Progress";
		 
		
	} 

	public class FILES_SUMMARY_NO {

		/**
		 * Each count key has a twin whose text ends in " - Raw", so the two keys stay distinct;
		 * MEMORY_TYPE uses the same "Memory Type" text as FILES_SUMMARY_MB and FILES_BROWSED.
		 */
		public class ATTRIBUTE_NAME {

			public static final String NO_OF_PHOTOS = "# of Photos";
			public static final String NO_OF_VIDEOS = "# of Videos";
			public static final String NO_OF_MUSIC = "# of Music";
			public static final String NO_OF_APPS = "# of Apps";
			public static final String NO_OF_DOCUMENTS = "# of Documents";
			public static final String NO_OF_OTHER_FILES = "# of Other Files";
			public static final String MEMORY_TYPE = "Memory Type";
			
			public static final String NO_OF_PHOTOS_RAW = "# of Photos - Raw";
			public static final String NO_OF_VIDEOS_RAW = "# of Videos - Raw";
			public static final String NO_OF_MUSIC_RAW = "# of Music - Raw";
			public static final String NO_OF_APPS_RAW = "# of Apps - Raw";
			public static final String NO_OF_DOCUMENTS_RAW = "# of Documents - Raw";
			public static final String NO_OF_OTHER_FILES_RAW = "# of Other Files - Raw";
		}

	}  
	
	
	
	
	public class FILES_SUMMARY_MB {

		/**
		 * Mirrors FILES_SUMMARY_NO with sizes in MB instead of counts, and uses the same " - Raw"
		 * twin pattern for each size key.
		 */
		public class ATTRIBUTE_NAME {

			public static final String PHOTOS_MB = "Photos(MB)";
			public static final String VIDEOS_MB = "Videos(MB)";
			public static final String MUSIC_MB = "Music(MB)";
			public static final String APPS_MB = "Apps(MB)";
			public static final String DOCUMENTS_MB = "Documents(MB)";
			public static final String OTHER_FILES_MB = "Other Files(MB)";
			public static final String MEMORY_TYPE = "Memory Type";
			
			public static final String PHOTOS_MB_RAW = "Photos(MB) - Raw";
			public static final String VIDEOS_MB_RAW = "Videos(MB) - Raw";
			public static final String MUSIC_MB_RAW = "Music(MB) - Raw";
			public static final String APPS_MB_RAW = "Apps(MB) - Raw";
			public static final String DOCUMENTS_MB_RAW = "Documents(MB) - Raw";
			public static final String OTHER_FILES_MB_RAW = "Other Files(MB) - Raw";
		}

	}  
	public class OPTIMEM_COMPLETE {

		public class ATTRIBUTE_NAME {


			/**
			 * These strings equal the FILES_SUMMARY_NO photo, video and music keys, but they are
			 * separate constants, so editing one set does not change the other.
			 */
			public static final String NO_OF_PHOTOS = "# of Photos";
			public static final String NO_OF_VIDEOS = "# of Videos";
			public static final String NO_OF_MUSIC = "# of Music";
			public static final String TOTAL_NO_OF_FILES_TRANSFERRED = "Total # of Files Transferred";
			public static final String TOTAL_SIZE_TRANSFERRED = "Total Size Transferred(MB)";
			
			public static final String NO_OF_PHOTOS_RAW = "# of Photos - Raw";
			public static final String NO_OF_VIDEOS_RAW = "# of Videos - Raw";
			public static final String NO_OF_MUSIC_RAW = "# of Music - Raw";
			public static final String TOTAL_NO_OF_FILES_TRANSFERRED_RAW = "Total # of Files Transferred - Raw";
			public static final String TOTAL_SIZE_TRANSFERRED_RAW = "Total Size Transferred(MB) - Raw";
		}

	}  



 
	
	
	public class INAND_INFO {

		public class ATTRIBUTE_NAME {

			/**
			 * Apart from CID, CSD and the capacity key, these keys are lower-case with
			 * underscores, unlike the title-case keys used by the other events.
			 */
			public static final String CID = "CID";
			public static final String CSD = "CSD";
			public static final String CAPACITY = "capacity(GB)";
			public static final String DEVICE_HARDWARE = "device_hardware";
			public static final String DEVICE_FINGERPRINT = "device_fingerprint";
			public static final String DEVICE_BOARD = "device_board";
			public static final String DEVICE_PRODUCT = "device_product";		
			public static final String DEVICE_DEVICE = "device_device";	
			public static final String DEVICE_BRAND = "device_brand";	
			public static final String DEVICE_MANUF = "device_manufacturer";
			public static final String DEVICE_MODEL = "device_model";
		}

	}


	public class APP_OPENED {

		public class ATTRIBUTE_NAME {

			/**
			 * Capacity and utilization keys form two parallel sets, one entry per storage name,
			 * and the Dual Drive pair uses the FENNEDEX field names.
			 */
			public static final String CAPACITY_GB_INTERNAL = "Capacity (GB) - Internal";
			public static final String CAPACITY_GB_CARD = "Capacity (GB) - Card";
			public static final String CAPACITY_GB_DROPBOX = "Capacity (GB) - Dropbox";
			public static final String CAPACITY_GB_GOOGLEDRIVE = "Capacity (GB) - Google Drive";
			public static final String CAPACITY_GB_AMAZON = "Capacity (GB) - Amazon";
			public static final String CAPACITY_GB_PICASA = "Capacity (GB) - Picasa";
			public static final String CAPACITY_GB_SKYDRIVE = "Capacity (GB) - SkyDrive";
			public static final String CAPACITY_GB_SUGARSYNC = "Capacity (GB) - SugarSync";
			public static final String CAPACITY_GB_FACEBOOK = "Capacity (GB) - Facebook";
			public static final String CAPACITY_GB_BOX = "Capacity (GB) - Box";
			public static final String CAPACITY_GB_UBUNTUONE = "Capacity (GB) - UbuntuOne";
			public static final String CAPACITY_GB_FENNEDEX = "Capacity (GB) - Dual Drive";
			
			public static final String UTILIZATION_PERCENT_INTERNAL = "% Utilized - Internal";
			public static final String UTILIZATION_PERCENT_CARD = "% Utilized - Card";
			public static final String UTILIZATION_PERCENT_DROPBOX = "% Utilized - Dropbox";
			public static final String UTILIZATION_PERCENT_GOOGLEDRIVE = "% Utilized - Google Drive";
			public static final String UTILIZATION_PERCENT_AMAZON = "% Utilized - Amazon";
			public static final String UTILIZATION_PERCENT_PICASA = "% Utilized - Picasa";
			public static final String UTILIZATION_PERCENT_SKYDRIVE = "% Utilized - SkyDrive";
			public static final String UTILIZATION_PERCENT_SUGARSYNC = "% Utilized - SugarSync";
			public static final String UTILIZATION_PERCENT_FACEBOOK = "% Utilized - Facebook";
			public static final String UTILIZATION_PERCENT_BOX = "% Utilized - Box";
			public static final String UTILIZATION_PERCENT_UBUNTUONE = "% Utilized - UbuntuOne";
			public static final String UTILIZATION_PERCENT_FENNEDEX = "% Utilized - Dual Drive";
		}

	}



	public class FILES_BROWSED {

		public class ATTRIBUTE_NAME {

			/**
			 * FILE_TYPE and FILE_LOCATION share their text with the same-named keys of the delete,
			 * privacy, rename and share events, so all of them report under one attribute name.
			 */
			public static final String FILE_TYPE = "File Type";
			public static final String MEMORYTYPE = "Memory Type";
			public static final String NO_OF_FILES_AVAILABLE = "# of Files - Available";
			public static final String TIME_SPENT_OVERALL_SECONDS = "Time Spent - Overall (seconds)";
			public static final String NO_OF_FILES_TRANSFERRED = "# of Files - Transferred";
			public static final String NO_OF_FILES_OPENED = "# of Files - Opened";
			public static final String NO_OF_FILES_RENAMED = "# of Files - Renamed";
			public static final String NO_OF_FILES_PRIVACY_CHANGED = "# of Files - Privacy Changed";
			public static final String NO_OF_FILES_DELETED = "# of Files - Deleted";
			public static final String FILES_SEARCHED = "Files Searched";
			public static final String FILES_SORTED = "Files Sorted";
			public static final String FILES_MULTI_SELECT_USED = "Files Multi-Select Used";
			public static final String END_METHOD ="End Method"; 
		}

	}

	public class FILES_BACKED_UP {

		public class ATTRIBUTE_NAME {

			public static final String DESTINATION = "Destination";
		}

	}



	public class FILES_DELETED {

		public class ATTRIBUTE_NAME {
			public static final String FILE_TYPE = "File Type";
			public static final String FILE_LOCATION = "File Location";
			public static final String NO_OF_FILES = "# of Files";
		}

	}


	public class FILES_PRIVACY_CHANGED {

		public class ATTRIBUTE_NAME {
			public static final String FILE_TYPE = "File Type";
			public static final String FILE_LOCATION = "File Location";
			public static final String NO_OF_FILES = "# of Files";
			public static final String CHANGE_TYPE = "Change Type";
		}

	}

	public class FILES_RENAMED {

		public class ATTRIBUTE_NAME {
			public static final String FILE_TYPE = "File Type";
			public static final String FILE_LOCATION = "File Location";

		}

	}



	public class FILES_SHARED {

		public class ATTRIBUTE_NAME {
			public static final String FILE_TYPE = "File Type";
			public static final String FILE_LOCATION = "File Location";
			public static final String NO_OF_FILES = "# of Files";
			public static final String SHARE_METHOD = "Share Method";

		}

	}

	public class FILES_TRANSFERRED {

		public class ATTRIBUTE_NAME {
			public static final String FILE_TYPE = "File Type";
			public static final String FILE_ORIGIN = "File Origin";
			public static final String FILE_DESTINATION = "File Destination";
			public static final String NO_OF_FILES = "# of Files";
			public static final String FILE_SIZE_OVERALL_MB = "File Size - Overall (MB)";
			/**
			 * This key ends in " (raw)" rather than the " - Raw" suffix used by the other events,
			 * so code that builds raw keys by appending that suffix would not produce this string.
			 */
			public static final String FILE_SIZE_OVERALL_MB_RAW = "File Size - Overall (MB) (raw)";
			public static final String FILE_SIZE_AVERAGE = "File Size - Average";
			public static final String TIME_TO_TRANSFER_SECONDS = "Time to Transfer (seconds)";
			public static final String TRANSFER_RATE = "Transfer Rate";

		}

	}


	
	public class APP_EXCEPTION {

		public class ATTRIBUTE_NAME {
			/**
			 * Has the same "Type" text as OPTIMEM_NOTIFICATION_CLICKED.ATTRIBUTE_NAME.TYPE;
			 * TIME_INTOSESSION is labelled in seconds.
			 */
			public static final String TYPE = "Type";
			public static final String CURRENT_SCREEN = "Current Screen";
			public static final String TIME_INTOSESSION = "Time into Session (seconds)";

		}

	}

	
}
