/*
 * Posts and clears the status-bar notifications for file moves and for the optimization run, each
 * built from a custom RemoteViews layout with a tap target. The progress, move, memory-full and
 * result notifications all share NOTIFY_ID, so each one replaces whichever of them is showing. The
 * no-space notice uses its own id and can appear alongside them. On API 19 and above the tap
 * target comes from a private helper that builds a back stack with TaskStackBuilder; below that a
 * plain PendingIntent.getActivity is used. Each public show method catches any exception and only
 * logs it.
 */
package com.valtalix.mz.smartmove;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.valtalix.mz.MMM;
import com.valtalix.mz.R;

public class NotifySM {
	
	/**
	 * Extra key put on the completion intents; its value is always NOTIFY_ID.
	 */
	public static final String NOTIFY_SM="SmartMoveComplete";
	public static final int NOTIFY_ID=8877;
	/**
	 * A separate id, so the no-space notice neither replaces nor is replaced by the NOTIFY_ID
	 * ones. It is also the request code, which keeps that notice's PendingIntent apart from the
	 * request-code-0 ones that target MMM.
	 */
	private int NOTIFY_ID_NO_SPACE_CARD=8878;
	private static final String TAG;
	
	static {
		TAG = NotifySM.class.getSimpleName();
	}
	
	private Context mContext;
	
	public NotifySM(Context context) {
		mContext = context;
	}
	
	/**
	 * Static form for callers without an instance; it cancels only NOTIFY_ID, so a no-space notice
	 * stays up.
	 */
	public static void removeNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ID);
	}
	
	public void removeNotification() {
		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ID);
	}
	
	/**
	 * Shows run progress on a determinate bar whose max is fixed at 100. When isCompleted is true,
	 * the notice clears on tap, and the RunOptimem intent gets the completion extra and
	 * FLAG_ACTIVITY_BROUGHT_TO_FRONT. Otherwise the notice is marked ongoing.
	 */
	public void updateProgreesNotification(String title,boolean isCompleted,int progress) {
		try {
			Notification notify = null;
			Intent clickIntent = new Intent(mContext, RunOptimem.class);
			clickIntent.putExtra("OptimemShowProgress", true);
			
			PendingIntent content = null;
			if(android.os.Build.VERSION.SDK_INT>=19){
				content = getProgressPendingIntent(isCompleted);
			}else {
				// Both branches use request code 0 with FLAG_UPDATE_CURRENT, so a matching
				// PendingIntent only has its extras replaced. Extras take no part in PendingIntent
				// matching.
				if(isCompleted) {
					clickIntent.putExtra(NOTIFY_SM, NOTIFY_ID);
					clickIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					content = PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}else {
					content = PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
			}
			
			notify = new Notification();
			RemoteViews nmView = new RemoteViews(mContext.getPackageName(),R.layout.smnotification);

			
			nmView.setTextViewText(R.id.filename, title);
			nmView.setProgressBar(R.id.progress_bar, 100, progress, false);
			
			// a completed notification clears on tap, an ongoing one stays
			if(isCompleted)
				notify.flags = Notification.FLAG_AUTO_CANCEL;
			else
				notify.flags = Notification.FLAG_ONGOING_EVENT;
			
			// SDK_INT above 8 means API 9 and later get the indexing icon.
			if(Build.VERSION.SDK_INT > 8)
				notify.icon = R.drawable.indexing;
			else
				//pre 2.3?
				notify.icon = R.drawable.indexing_black;

			notify.contentView = nmView;
			
			notify.contentIntent=content;
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID, notify);
			
		}catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Posts a move notice with the file name and the raw progress number in the percentage view.
	 * At progress exactly 100, the tap intent gets the completion extra and
	 * FLAG_ACTIVITY_NEW_TASK, and FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent.
	 * Any other value, including 0, updates the existing one in place. No notification flags are
	 * set, so this notice is neither auto-cancelled nor ongoing.
	 */
	public void showNotification(String movingMsg, String fileName, String source, String destination, int progress) {
		try {
			Notification notify=null;
			
			Intent clickIntent = new Intent(mContext, MMM.class);
			
			PendingIntent content=null;
			if(progress == 100) {
				clickIntent.putExtra(NOTIFY_SM, NOTIFY_ID);
				clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				content = PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}else {
				content = PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			notify = new Notification();
			String strMoveMessage = source + " "+mContext.getString(R.string.smartmove_arrow)+" "+destination;
			RemoteViews nmView = new RemoteViews(mContext.getPackageName(),R.layout.smnotification);
			
			nmView.setTextViewText(R.id.filename, fileName);
			nmView.setTextViewText(R.id.percentage, progress+  "" );
			
			if(progress==0)
				strMoveMessage += ",  " +mContext.getString(R.string.smartmove_dip);
			else if(progress==100)
				strMoveMessage += ",  " +mContext.getString(R.string.smartmove_dc);
			
			
			if(Build.VERSION.SDK_INT > 8)
				notify.icon = R.drawable.indexing;
			else
				//pre 2.3?
				notify.icon = R.drawable.indexing_black;

			notify.contentView = nmView;
			
			notify.contentIntent=content;
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID, notify);
			
		}catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Replaces the NOTIFY_ID notice with the fixed sm_memory_full layout. Tapping it opens MMM
	 * with the tooltip and memory-full extras and clears the notice.
	 */
	public void showMemoryFullMessage() {
		try {
			Intent clickIntent = new Intent(mContext, MMM.class);
			clickIntent.putExtra("showOptiMemTooltip", true);
			clickIntent.putExtra("internalMemoryFull", true);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent content;
			
			if(Build.VERSION.SDK_INT >= 19) {
				content = getShowFullMessagePendingIntent();
			}else {
			
				content = PendingIntent.getActivity(mContext, 0, clickIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			RemoteViews nmView = new RemoteViews(mContext.getPackageName(),R.layout.sm_memory_full);
			
			Notification notify = new Notification();
			notify.icon = R.drawable.icon;
			notify.contentView = nmView;
			notify.contentIntent=content;
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID, notify);
			
		}catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Shows message in the sm_result layout under NOTIFY_ID_NO_SPACE_CARD; tapping it opens MMM
	 * with noSpaceInSD set and clears the notice.
	 */
	public void showNoSpaceOnCard(String message) {
		try {
			Intent clickIntent = new Intent(mContext, MMM.class);
			clickIntent.putExtra("showOptiMemTooltip", false);
			clickIntent.putExtra("noSpaceInSD", true);
			PendingIntent content;
			
			if(Build.VERSION.SDK_INT >= 19) {
				content = getNoSpacePendingIntent();
			}else {
			
				content = PendingIntent.getActivity(mContext, NOTIFY_ID_NO_SPACE_CARD, clickIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			RemoteViews nmView = new RemoteViews(mContext.getPackageName(),R.layout.sm_result);
			nmView.setTextViewText(R.id.sm_result_msg1, message);
			
			Notification notify = new Notification();
			notify.icon = R.drawable.icon;
			notify.contentView = nmView;
			notify.contentIntent=content;
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID_NO_SPACE_CARD, notify);
			
		}catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	/**
	 * Posts the run result under NOTIFY_ID, replacing any progress notice. Before API 19,
	 * FLAG_ACTIVITY_SINGLE_TOP lets a RunOptimem already on top receive the intent through
	 * onNewIntent rather than as a new instance.
	 */
	public void showSMResult(String message) {
		
		try {
			Intent clickIntent = new Intent(mContext, RunOptimem.class);
			clickIntent.putExtra("OptimemShowResult", true);
			clickIntent.putExtra("OptimemShowProgress", false);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	
			
			PendingIntent content;
			
			if(Build.VERSION.SDK_INT >= 19) {
				content = getResultPendingIntent();
			}else {
			
				content = PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			RemoteViews nmView = new RemoteViews(mContext.getPackageName(),R.layout.sm_result);
			nmView.setTextViewText(R.id.sm_result_msg1, message);
			
			Notification notify = new Notification();
			notify.icon = R.drawable.icon;
			notify.contentView = nmView;
			notify.contentIntent=content;
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID, notify);
			
		}catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	
	/**
	 * The back stack is MMM's declared parent chain with MMM on top, so Back from the opened
	 * screen goes to its parent. Request code 0 with FLAG_CANCEL_CURRENT replaces any matching
	 * PendingIntent with one carrying these extras.
	 */
	private PendingIntent getShowFullMessagePendingIntent() {
		Intent resultIntent = new Intent(mContext, MMM.class);
		resultIntent.putExtra("showOptiMemTooltip", true);
		resultIntent.putExtra("internalMemoryFull", true);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(MMM.class);
		
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_CANCEL_CURRENT
		        );
		return resultPendingIntent;
		
	}
	
	/**
	 * Same pattern, but request code NOTIFY_ID_NO_SPACE_CARD keeps this PendingIntent separate
	 * from the request-code-0 ones for MMM.
	 */
	private PendingIntent getNoSpacePendingIntent() {
		Intent resultIntent = new Intent(mContext, MMM.class);
		resultIntent.putExtra("showOptiMemTooltip", false);
		resultIntent.putExtra("noSpaceInSD", true);
		
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(MMM.class);
		
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            NOTIFY_ID_NO_SPACE_CARD,
		            PendingIntent.FLAG_CANCEL_CURRENT
		        );
		return resultPendingIntent;
	}
	
	/**
	 * Carries the same extras and completion flag as the pre-19 path of
	 * updateProgreesNotification, with RunOptimem's parent chain beneath it.
	 */
	private PendingIntent getProgressPendingIntent(boolean isCompleted) {
		
		Intent resultIntent = new Intent(mContext, RunOptimem.class);
		resultIntent.putExtra("OptimemShowProgress", true);
		
		if(isCompleted){
			resultIntent.putExtra(NOTIFY_SM, NOTIFY_ID);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		} 	
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(RunOptimem.class);
		
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_CANCEL_CURRENT
		        );
		
		return resultPendingIntent;
	}
	
	/**
	 * Carries the same result extras as the pre-19 path of showSMResult, but without
	 * FLAG_ACTIVITY_SINGLE_TOP.
	 */
	private PendingIntent getResultPendingIntent() {
		
		Intent resultIntent = new Intent(mContext, RunOptimem.class);
		resultIntent.putExtra("OptimemShowResult", true);
		resultIntent.putExtra("OptimemShowProgress", false);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(RunOptimem.class);
		
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_CANCEL_CURRENT
		        );
		
		return resultPendingIntent;
	}
	
}
