/*
 * Dialog that shows the latest smart-move outcome from the default preferences that
 * SmartMoveNotifyReceiver writes. It shows the next check date, the moved byte total in binary
 * units, and a green or red ball for SM_RESULT; the OK text dismisses it.
 */
package com.valtalix.mz.smartmove;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalix.mz.R;

import java.text.DateFormat;
import java.text.DecimalFormat;

public class SmartMoveResult extends Dialog {

   private Context mContext;
   private ImageView mStatusBall;
   private TextView mNextDate;
   private TextView mSMresult;
   private TextView mDismiss;

   public SmartMoveResult(Context context){
       super(context);
       mContext = context;
   }

   @Override
   public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.smartmoveresults);

       mStatusBall = (ImageView) findViewById(R.id.image_status_ball);
       mNextDate = (TextView) findViewById(R.id.sm_nextdate );
       mSMresult = (TextView) findViewById(R.id.sm_result_bytes);
       mDismiss = (TextView) findViewById(R.id.sm_ok);
       mDismiss.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               dismiss();
           }
       });
       DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
               DateFormat.SHORT);

       long lastDate;
       SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
       if (sharedPreferences != null) {
    	   // A missing LAST_ALARM_DATE reads as 0, so the next date shown is seven days after the
    	   // epoch.
    	   lastDate = sharedPreferences.getLong(SmartMoveNotifyReceiver.LAST_ALARM_DATE, 0);
       } else {
    	   // With no preferences, the next check is counted from now.
    	   lastDate = System.currentTimeMillis();
       }
       // 1000*60*60*24*7 = 604,800,000 ms, which fits in an int before it is added to the long.
       long nextDate = lastDate + 1000*60*60*24*7;

       String strNextDt = mContext.getString(R.string.sm_next_check) + ": " + df.format(nextDate);
       mNextDate.setText(strNextDt);

       StringBuffer smResult = new StringBuffer();
       long size = 0;
       boolean status = false;
       if (sharedPreferences != null) {
    	   size = sharedPreferences.getLong(SmartMoveNotifyReceiver.SM_TOTAL_SIZE, 0);
    	   status = sharedPreferences.getBoolean(SmartMoveNotifyReceiver.SM_RESULT, false);
       }
       String[] units = {"B", "KB", "MB", "GB", "TB"};
       // Powers of 1024: 5,242,880 bytes gives log10 ratio 6.72/3.01 ≈ 2.23, truncated to 2, so
       // 5,242,880/1024² prints "5 MB". A size of 0 or below uses group 0 and prints "0 B".
       int digitGroups = size > 0 ? (int) (Math.log10(size)/Math.log10(1024)) : 0;
       String size_ =  new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
       smResult.append( mContext.getString(R.string.sm_last_successful)).append(size_);
       mSMresult.setText(smResult.toString());
       
       // SM_RESULT true, set only when internal storage fell below its threshold, shows green;
       // false or unset shows red.
       if (status) {
    	   mStatusBall.setImageResource(R.drawable.ball_green_large);
       } else {
    	   mStatusBall.setImageResource(R.drawable.ball_red_large);
       }
   }



   @Override
   protected void onStop(){
       super.onStop();

   }
}
