/*
 * Schedules and answers a weekly smart-move check, then moves large media files off a nearly full
 * storage volume. onReceive only starts SmartMoveService. The scan itself starts in
 * startAlarmResponse, which records the run time, measures internal and card usage into shared
 * arrays (index 0 internal, 1 card, 2 OTG drive) and hands off to MoveAsyncTask. identifyLargeFile
 * then reads the user's preferences, picks a source and destination, queries the provider for
 * source files largest first, and moves eligible media one at a time. It re-measures storage after
 * each move, stopping once a threshold is met, and leaves SM_TOTAL_SIZE and SM_RESULT in default
 * preferences for SmartMoveResult.
 */
package com.valtalix.mz.smartmove;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtalix.mz.FileManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.otg.OnTheGo;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.Date;

public class SmartMoveNotifyReceiver extends BroadcastReceiver{

    private static final String TAG = SmartMoveNotifyReceiver.class.getSimpleName();
	/**
	 * Set by startAlarmResponse before the task starts, because doInBackground takes no arguments
	 * and reads these fields instead.
	 */
	private Context mContext;
	private boolean mIsAlarm;
	private AsyncTask<Void, Integer, Void> mMoveAsyncTask = null;	
	public static final String LAST_ALARM_DATE = "LastAlarmDate";
	public static final String SM_TOTAL_SIZE = "SMTotalSize";
	public static final String SM_RESULT = "SMResult";
	/**
	 * 1000*60*60*8 = 28,800,000 ms, which fits in an int; files modified more recently than this
	 * are not moved.
	 */
	public static final int EIGHT_HOURS = 1000*60*60*8;
	/**
	 * A ratio of 0.8: the OTG drive counts as full once more than 80% of it is used.
	 */
	public static double OTG_DEST_THRESHOLD = 80/(double)100;
	private String mInternalNandPath = null;
	private String mExternalPath = null;
	/**
	 * Index 0 is the internal NAND path when one is found, otherwise the data directory; 1 is the
	 * external card; 2 is the OTG drive, which only the move loop measures.
	 */
	private  long [] mTotalStorageSize = new long[3];
	private  long [] mUsedStorageSize = new long[3];
	/**
	 * Card used-ratio limits: above 0.8 a card destination counts as full, and a card source must
	 * be at least 0.7 used before a card-to-drive move begins.
	 */
	private double CARD_DEST_THRESHOLD = 80/(double)100;
	private double CARD_FREE_THRESHOLD = 70/(double)100;
	/**
	 * Negative means no decision yet, positive means go ahead with the move; moveToSDThread sets
	 * it before each second move call.
	 */
	private int mConfirmStatus = -1;
	
    public SmartMoveNotifyReceiver() {
    }

    @Override
	public void onReceive(Context context, Intent intent) {
    	Log.e("siva","onReceive SmartMoveNotifyReceiver");
		// Every broadcast, including each firing of the alarm set in SetAlarm, only starts the
		// service with isWeeklyTrigger set; no scanning happens in the receiver itself.
		Intent serviceIntent = new Intent(context, SmartMoveService.class);
		serviceIntent.putExtra("isWeeklyTrigger", true);
		context.startService(serviceIntent);

	}

	public void SetAlarm(Context context){

		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, SmartMoveNotifyReceiver.class);
		// Request code 0 and an explicit intent to this receiver; CancelAlarm builds an equal
		// PendingIntent so that alarmManager.cancel matches this one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// Fires immediately and then repeats every seven days.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY * 7, pi);
		Log.i(TAG, "ALarm is set");
	}

	public void CancelAlarm(Context context)
	{
		Intent intent = new Intent(context, SmartMoveNotifyReceiver.class);
		// Must match the PendingIntent from SetAlarm (same class, request code and flags), or the
		// cancel finds no alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		Log.i(TAG, "ALarm is cancelled");
	}
    
    /**
     * Must run before identifyLargeFile, since it fills mContext, mIsAlarm and the size arrays the
     * task reads. isAlarm true means a weekly run, which only moves internal to card; false means
     * a manual run toward the dual drive.
     */
    public void startAlarmResponse(Context context, boolean isAlarm) {
		Log.e("siva","startAlarmResponse 1");
		long currDate = 0;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// SmartMoveResult adds seven days to this stored time to show the next check.
			currDate = System.currentTimeMillis();
			edit.putLong(LAST_ALARM_DATE, currDate);
			edit.commit();
		}
		StoragePathConverter storagePathConverter = StoragePathConverter.getInstance();
		mExternalPath = storagePathConverter.getRealExternalStorageDirectoryPath();
		Log.i(TAG, "mExternalPath = " + mExternalPath);
		int count = storagePathConverter.getFixedStorageCount();
		// With more than one fixed storage, the last one is taken as internal NAND; with one or
		// none, internal sizes come from the data directory instead.
		if (count > 1){
			    StoragePathConverter.VolumeInfo sinfo = storagePathConverter.getFixedStorage(count-1);
				if(sinfo != null){
					mInternalNandPath = sinfo.getPath();
				}
            Log.i(TAG, "mInternalNandPath = " + mInternalNandPath);
		}			
		File internal = Environment.getDataDirectory();
		mContext = context;
		mIsAlarm = isAlarm;
		if(mInternalNandPath != null){
			File internalNand = new File(mInternalNandPath);
			mTotalStorageSize[0] = Utils.totalSpace(internalNand);
			mUsedStorageSize[0] = Utils.usedSpace(internalNand);
		}
		else {
			mTotalStorageSize[0] = Utils.totalSpace(internal);
			mUsedStorageSize[0] = Utils.usedSpace(internal);
		}
		if (mExternalPath != null) {
			File extPath = new File(mExternalPath);
			if (extPath.exists()) {
				mTotalStorageSize[1] = Utils.totalSpace(extPath);
				mUsedStorageSize[1] = Utils.usedSpace(extPath);
			} else {
				// A missing card path gets fixed sizes 10 and 2, a ratio of 0.2, which is below
				// both card thresholds.
				mTotalStorageSize[1]= 10;
				mUsedStorageSize[1] = 2;
			}
		}
		// A new task is created on each call; its only work is identifyLargeFile off the main
		// thread, and onPostExecute does nothing.
		mMoveAsyncTask = new MoveAsyncTask();
        mMoveAsyncTask.execute();
    }
    
    private class MoveAsyncTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        	Log.e("siva","MoveAsyncTask onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... entry) {
            identifyLargeFile(mContext, mIsAlarm);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    
    /**
     * Decides whether a move should run and which way, then walks the provider rows and moves
     * files until a threshold stops it or the rows run out. The parameter shadows the mContext
     * field. Early returns before the query write nothing to preferences.
     */
    private void identifyLargeFile(Context mContext, boolean isAlarm) {
        Log.e("siva","identifyLargeFile 1");
        boolean status=false;
        long totalSize = 0;
        int source = 0; // 0 for Mass Movable Memory, 1 for MicroSD
        int destination = 1; // 1 for MicroSD, 14 for Dual Drive
        // Read once per scan; a drive attached or removed mid-scan does not change this value.
        boolean isOtgAvailable = OnTheGo.getState() && OtgManager.OTG_PATH != null;
        
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isSD = sharedPreferences.getBoolean("smartMoveSD", false);
        boolean isDD = sharedPreferences.getBoolean("smartMoveDD", false);
        boolean isVid = sharedPreferences.getBoolean("smartMoveVid", false);
        boolean isPhotos = sharedPreferences.getBoolean("smartMovePh", false);
        boolean isAudio = sharedPreferences.getBoolean("smartMoveAud", false);
        // Percent stored as an int, default 70; for example 85 becomes 0.85, the internal used
        // ratio at or above which moving starts.
        int intMemThresh = sharedPreferences.getInt("smThreshold", 70);
        double memThreshold = intMemThresh/(double)100;
        
        Log.e("siva", "isSD = " + isSD);
        Log.e("siva", "isDD = " + isDD);
        Log.e("siva", "isVid = " + isVid);
        Log.e("siva", "isPhotos = " + isPhotos);
        Log.e("siva", "isAudio = " + isAudio);
        Log.e("siva", "intMemThresh = " + intMemThresh);
        Log.e("siva", "memThreshold = " + memThreshold);

    	// Both a media type and a destination must be chosen; otherwise nothing runs.
    	if (!isVid && !isPhotos && !isAudio) {
    		Log.e("siva", "No video/photo/audio selected");
    		return;
    	}
    	
    	if (!isSD && !isDD) {
    		Log.e("siva", "No SD/DD selected");
    		return;
    	}
    	
    	
    	// Weekly runs only move to the card, so they need the SD option.
    	if (isAlarm && !isSD) {
    		return;
    	}

        

    	Log.e("siva","identifyLargeFile 2");
    	if (isAlarm) {
			Log.e("siva", "identifyLargeFile isAlarm = True");
			Log.e("siva", "mUsedStorageSize = " + mUsedStorageSize[0]);
			Log.e("siva", "mTotalStorageSize = " + mTotalStorageSize[0]);
			Log.e("siva", "threshold = " + memThreshold);
			// Example: 48 of 64 GB used gives 0.75, at or above a 0.7 threshold, so the run goes
			// on; 40 of 64 gives 0.625 and it returns quietly.
			if(mUsedStorageSize[0]/(double)mTotalStorageSize[0] < memThreshold){
				Log.e("siva", "identifyLargeFile used space < threshold");
				return;
			}

			Log.e("siva", "identifyLargeFile set source and destination");
			source = 0;
			destination = 1;
			Resources res = mContext.getResources();

			//Show "Start moving PM to SD"
			showNotify(mContext, res.getString(R.string.smartmove_lpm),
					res.getString(R.string.smartmove_start),
					res.getString(R.string.smartmove_pm),
					res.getString(R.string.smartmove_msd), 0);

		} else {
    		// This is manual
    		if (!isDD) {
    			return;
    		}

    		// Manual runs need the dual drive. With both options on, a missing card means internal
    		// goes to the drive; otherwise the card goes to the drive.
    		if (isSD && isDD) {
    			// Before the move loop first measures the OTG drive, index 2 holds 0 and 0, so the
    			// ratio is NaN; NaN > 0.8 is false, so this check lets the run continue.
    			if (!(mUsedStorageSize[2]/(double)mTotalStorageSize[2] > OTG_DEST_THRESHOLD)) {
    				if (mExternalPath == null) {
						source = 0;
						destination = 14;
						//sd card not present, then move items from pm to mdd
						if (mUsedStorageSize[0]/(double)mTotalStorageSize[0] < memThreshold){
							return;
						}

						Resources res = mContext.getResources();
						showNotify(mContext, res.getString(R.string.smartmove_lpm),
								res.getString(R.string.smartmove_start),
								res.getString(R.string.smartmove_pm),
								res.getString(R.string.smartmove_mdd), 0);

					} else {
    					source = 1;
    					destination = 14;
    					// Example: 50 of 64 GB used on the card gives 0.78, not below 0.7, so the
    					// card-to-drive move goes ahead.
    					if (mUsedStorageSize[1]/(double)mTotalStorageSize[1] < CARD_FREE_THRESHOLD) {
    						return;
    					}
						//We can show, sd card -> mdd progress

						Resources res = mContext.getResources();

						showNotify(mContext, res.getString(R.string.smartmove_lpm),
								res.getString(R.string.smartmove_start),
								res.getString(R.string.smartmove_msd),
								res.getString(R.string.smartmove_mdd), 0);

					}
    			} else {
					//OTG above destination threshold -- so quit.
    				return;
				}
    		} else if (!isSD && isDD) {

    			// Same OTG check as above; only an OTG ratio already measured above 0.8 stops
    			// here.
    			if (!(mUsedStorageSize[2]/(double)mTotalStorageSize[2] > OTG_DEST_THRESHOLD)){
    				source = 0;
    				destination = 14;
    				if (mUsedStorageSize[0]/(double)mTotalStorageSize[0] < memThreshold){
						return;
					}


					Resources res = mContext.getResources();


					showNotify(mContext, res.getString(R.string.smartmove_lpm),
							res.getString(R.string.smartmove_start),
							res.getString(R.string.smartmove_pm),
							res.getString(R.string.smartmove_mdd), 0);

				} else {
					//just quit
					return;
				}
    		} else {
    			Log.e("siva", "identifyLargeFile error");
    			return;
    		}
    	}

    	String where;
    	// The provider's category column is matched to the source: 0 for internal rows, 1 for card
    	// rows.
    	if (source == 0) {
    		where = "category = 0";
    	} else {
    		where = "category = 1";
    	}
    	Log.e("siva", "identifyLargeFile where = " + where);
    	
    	// Largest files come first, so each move frees as much space as possible before the next
    	// threshold check.
    	String SortBy = "TotalBytes DESC ";
    	Cursor cursor = null;
    	
    	String[] cols = {"_id", "Title", "fullpath", "MimeType", "TotalBytes", "lock", "last_modif"};

    	try {
    		cursor = mContext.getContentResolver().query(ProviderConstants.CONTENT_URI, cols, where, null, SortBy);
    		if (cursor != null) {
    			while (cursor.moveToNext()) {
    				String Title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
    				long  Size = cursor.getLong(cursor.getColumnIndexOrThrow("TotalBytes"));
    				int Lock = cursor.getInt(cursor.getColumnIndexOrThrow("lock"));
    				String FullPath = cursor.getString(cursor.getColumnIndexOrThrow("fullpath"));
    				Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_modif")));
    				
    				String mime = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
    				
    				// Only codes 0 audio, 1 image and 2 video go further; any other code from
    				// Utils.acceptMMMFileType is skipped.
    				int mmmFileType = Utils.acceptMMMFileType(FullPath, mime, false);
    				
    				// media types: 0 audio, 1 image, 2 video
    				if ((mmmFileType == 2 
    						|| mmmFileType == 1 
    						|| mmmFileType == 0)) {
    					// A file passes only if the preference for its own media type is on.
    					if (   !(!isVid && (mmmFileType == 2))
    							&& !(!isAudio && (mmmFileType == 0))
    							&& !(!isPhotos && (mmmFileType == 1))
    							&& !(mmmFileType == 4)
    							&& !(mmmFileType == 5)) {

    						long fileDate = date.getTime();
    				    	// last_modif is read as epoch milliseconds; a file changed within the
    				    	// last 28,800,000 ms is left alone.
    				    	if((System.currentTimeMillis() - fileDate) >= EIGHT_HOURS){
    				    		Log.d(TAG, Size + " "+ Title + " "+ Lock + " " + FullPath);
        						// Rows with lock 1 are skipped; any other lock value is passed
        						// through to moveFile.
        						if (Lock != 1) {
        							// Manual runs move only while the dual drive is attached; without
        							// it they return at the first movable file without moving it.
        							if (isAlarm || isOtgAvailable) {
        								moveFile(mContext, FullPath, destination, Lock);

        								// Adds the row's TotalBytes for each file handed to
        								// moveFile; the move's return code is not checked.
        								totalSize += Size;
        								
        								// After each move from internal storage it re-measures
        								// that volume. Once usage drops below memThreshold it
        								// saves the total, shows the restore notice, stores
        								// SM_RESULT true and stops the scan.
        								if (source == 0) {	
	        								if (mInternalNandPath != null) {
	        									File internal_nand = new File(mInternalNandPath);
	        									this.mTotalStorageSize[0] = Utils.totalSpace(internal_nand);
	        									this.mUsedStorageSize[0] = Utils.usedSpace(internal_nand);
	        								} else {
                                                File internal = Environment.getDataDirectory();
                                                this.mTotalStorageSize[0] = Utils.totalSpace(internal);
                                                this.mUsedStorageSize[0] = Utils.usedSpace(internal);
                                            }

	        								if(mUsedStorageSize[0]/(double)mTotalStorageSize[0] < memThreshold){
	        			    			    	//Lets update the values to get some report.
												if (sharedPreferences != null) {
	            					                SharedPreferences.Editor edit = sharedPreferences.edit();
					            					edit.putLong(SM_TOTAL_SIZE, totalSize);
	            					                edit.commit();
	            					    		}
								    			//Internal memory back below threshold
											    if (destination == 1) {
													// The destination chooses the notice text: 1 names
													// the card, 14 names the dual drive.
													showNotify(mContext, mContext.getString(R.string.smartmove_pmrestore),
															mContext.getString(R.string.smartmove_end),
															mContext.getString(R.string.smartmove_pm),
															mContext.getString(R.string.smartmove_msd), 100);
											    } else if (destination == 14) {
													showNotify(mContext, mContext.getString(R.string.smartmove_pmrestore),
															mContext.getString(R.string.smartmove_end),
															mContext.getString(R.string.smartmove_pm),
															mContext.getString(R.string.smartmove_mdd), 100);
											    }
	        									status = true;
	        									if (sharedPreferences != null) {
	            					                SharedPreferences.Editor edit = sharedPreferences.edit();
					            					edit.putBoolean(SM_RESULT, status);
	            					                edit.commit();
						            			}
	        									return;
	        								}
	        								// Weekly runs also re-measure the card. Once it passes
	        								// 0.8 used, the scan stores SM_RESULT false and stops,
	        								// even though internal is still above its threshold.
	        								if (isAlarm && destination == 1)    {
	        									if (mExternalPath != null) {
		        									File extPath = new File(mExternalPath);
		        									if (extPath.exists()) {
		        										this.mTotalStorageSize[1] = Utils.totalSpace(extPath);
		        										this.mUsedStorageSize[1] = Utils.usedSpace(extPath);
		        									} else {
			        									this.mTotalStorageSize[1]= 10;
			        									this.mUsedStorageSize[1] = 2;
		        									}
	        									}	 		
		
		        								// Example: 52 of 64 GB on the card is 0.81, above
		        								// 0.8, so moving ends here.
		        								if(mUsedStorageSize[1]/(double)mTotalStorageSize[1] > CARD_DEST_THRESHOLD){
		        			    			    	/** Update the last known total size. **/
													if (sharedPreferences != null) {
	            						    		   SharedPreferences.Editor edit = sharedPreferences.edit();
						            					edit.putLong(SM_TOTAL_SIZE, totalSize);
	            					                   edit.commit();
						            				}
						            				status = false;
						            				if (sharedPreferences != null) {
						            					SharedPreferences.Editor edit = sharedPreferences.edit();
	            					                    edit.putBoolean(SM_RESULT, status);
	            					                    edit.commit();
						            				}
						            					
						            				//move from pm to msd ended. 
													showNotify(mContext, mContext.getString(R.string.smartmove_lpm),
															mContext.getString(R.string.smartmove_end),
															mContext.getString(R.string.smartmove_pm),
															mContext.getString(R.string.smartmove_msd), 100);

													return;
	        									}
	        								}
        								
        								} else if (source == 1) {
        									// For a card source, the card is re-measured after
        									// each move; falling below 0.8 used ends the run.
        									if (mExternalPath != null) {
	        									File extPath = new File(mExternalPath);
	        									if (extPath.exists()) {
	        										this.mTotalStorageSize[1] = Utils.totalSpace(extPath);
	        										this.mUsedStorageSize[1] = Utils.usedSpace(extPath);
	        									} else {
		        									this.mTotalStorageSize[1]= 10;
		        									this.mUsedStorageSize[1] = 2;
	        									}
        									}
        									if (mUsedStorageSize[1]/(double)mTotalStorageSize[1] < CARD_DEST_THRESHOLD) {
        		    			    			if (sharedPreferences != null) {
            					                   SharedPreferences.Editor edit = sharedPreferences.edit();
				            					   edit.putLong(SM_TOTAL_SIZE, totalSize);
            					                   edit.commit();
			            				   		}

												if (sharedPreferences != null) {
			            				   			SharedPreferences.Editor edit = sharedPreferences.edit();
		            					   	   		// On this path status is still false, so SM_RESULT
		            					   	   		// is written false.
		            					   	   		edit.putBoolean(SM_RESULT, status);
		            					   	   		edit.commit();
			            				   		}
			            				   	
												showNotify(mContext, mContext.getString(R.string.smartmove_pmrestore),
														mContext.getString(R.string.smartmove_end),
														mContext.getString(R.string.smartmove_msd),
														mContext.getString(R.string.smartmove_mdd),100);
												return;
        									}
        								}
        								// Only manual runs to the drive read real OTG sizes into
        								// index 2; above 0.8 used, the run saves the total, stores
        								// SM_RESULT false and stops.
        								if (!isAlarm && destination == 14)    {
        									File OTGPath = new File(OtgManager.OTG_PATH);
        									
        									this.mTotalStorageSize[2] = Utils.totalSpace(OTGPath);
        									this.mUsedStorageSize[2] = Utils.usedSpace(OTGPath);
        									
        								 	if(mUsedStorageSize[2]/(double)mTotalStorageSize[2] > OTG_DEST_THRESHOLD) {
	        			    			    	if (sharedPreferences != null) {
            						    		   SharedPreferences.Editor edit = sharedPreferences.edit();
					            					edit.putLong(SM_TOTAL_SIZE, totalSize);
            					                   edit.commit();
				            					}
					            				status = false;
					            				if (sharedPreferences != null) {
					            					 SharedPreferences.Editor edit = sharedPreferences.edit();
		            					             edit.putBoolean(SM_RESULT, status);
		            					             edit.commit();
				            					}
		            					            					
					            				//Progress Added, Stopped.
												showNotify(mContext, mContext.getString(R.string.smartmove_lpm),
														mContext.getString(R.string.smartmove_end),
														mContext.getString(R.string.smartmove_pm),
														mContext.getString(R.string.smartmove_mdd), 100);
	        									return;
        									}
	        							}
        							} else {
        								return;
        							}
        						}
	        				}
        				}
    				}
    			}
    		}
    	} finally {
	        // Runs on every exit from the loop, including the early returns once a threshold is
	        // met.
	        if (cursor != null) {
	        	cursor.close();
	        }
	    }
    }

    /**
     * Only forwards to moveToSDThread and returns its error code unchanged.
     */
    private int moveFile (Context context, String fullPath, int destination, int lock) {
    	int ret = 0;
    		ret = moveToSDThread(context, fullPath, destination, lock);
    	return ret;
    }
    
    /**
     * Calls FileManager.moveFile twice: first with the fourth argument true, then, if
     * mConfirmStatus is positive, with it false. The second call's code is the one returned.
     */
    private int moveToSDThread(Context context, String fullPath, int destination, int lock) {   	
        
        FileManager fileMgr = new FileManager(context);
        int mErrorCode = 0;
        
        boolean isCard = false ;
        if (destination == 1)	{
        	isCard  = true;
        }
        
        try {
        	mErrorCode = fileMgr.moveFile(fullPath, lock, isCard, true, null, true);  
        	// -4: destination space full for some files
        	if (mErrorCode == -4) {
            	//wait for auto confirm
        		mConfirmStatus = 1; //auto confirm: proceed with the move operation
        		// mConfirmStatus is set to 1 just above, so this loop's condition is false on
        		// entry.
        		while(mConfirmStatus < 0) {
        			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
            } else {
            	// Every code other than -4 also sets the status to go ahead, so the second
            	// moveFile call runs whenever the first call returns.
            	mConfirmStatus = 1; //proceed with the move operation
            }
        	/** Continue with Move, if proceed is selected. **/
        	if (mConfirmStatus > 0){
        		mErrorCode = fileMgr.moveFile(fullPath, lock, isCard, false, null, true);
        	}
        }catch(Exception ex){
        	// Any exception from either call is logged; the result is then the last code assigned,
        	// 0 if the first call threw.
        	Log.e(TAG, String.valueOf(ex.getMessage()), ex);
        }

        return mErrorCode;
    }

	private void showNotify(Context context, String message, String second_line, String origin,
							String destination, int percentage){
    	
    	// A new NotifySM is built for each call. An exception from showNotification is logged and
    	// not rethrown, so a failed notice does not end the move loop.
    	NotifySM notify = new NotifySM(context);
    	if (null != notify) {
            try {
            	notify.showNotification(message, second_line, origin, destination, percentage);
            } catch(Exception ex) {
            	Log.e(TAG, String.valueOf(ex.getMessage()), ex);
            }
    	}
	}
}
