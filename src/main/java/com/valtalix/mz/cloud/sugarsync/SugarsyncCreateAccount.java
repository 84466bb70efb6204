/*
 * A dialog that collects an email, a nickname and a password typed twice, then registers a new
 * account through SugarsyncManager.createAccount. The register button stays unclickable until the
 * terms checkbox is ticked. A click checks the network, shows progress and calls createAccount,
 * which validates the fields on the UI side and then makes the manager call on a new thread. The
 * result string comes back to mHandler as MSG_DONE: "successful_register" records the new account
 * and dismisses the dialog, and any other string is shown as a toast.
 */
package com.valtalix.mz.cloud.sugarsync;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.reports.ReportManager;

public class SugarsyncCreateAccount extends Dialog {
	private static final String TAG = SugarsyncCreateAccount.class.getSimpleName();
	/**
	 * The worker thread in createAccount posts this code to mHandler once the manager call
	 * returns.
	 */
	private static final int		MSG_DONE				= 1;
	
	private MmmSettingsManager      mManager                = null;
	private SugarsyncManager 		mCloudManager;
	
    /* For login id. user email address */
    private EditText                mLoginId;

    /* Nick Name */
    private EditText                mNickname;
    
    /* user password */
    private EditText                mLoginPassword;

    /* user password 2 */
    private EditText                mLoginPassword2;
    /* User agree check */
    private CheckBox                mckAgree;

    /* RegisterButton */
    private View mRegisterButton;
    private TextView mRegisterText;

    private ProgressBar            mProgressScanning;
    private ImageView              mCircleRight;
    private Context mContext;
    
	/**
	 * Only the singletons are taken here; the views are bound later, in onCreate.
	 */
	public SugarsyncCreateAccount(Context context) {		
		super(context);
		mContext = context;
		mManager = MmmSettingsManager.getInstance();
		mCloudManager = SugarsyncManager.getInstance();
	}  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window feature request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sugarsync_create_account);

		// 6 is the SugarSync cloud type
		final String cloudStr = Utils.getCloudName(getContext(),6);
		
		TextView cloudName = (TextView) findViewById ( R.id.cloud_name);
		cloudName.setText(cloudStr);
		
		//account
		mLoginId = (EditText) findViewById(R.id.login_id);
		mLoginId.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mLoginId.setMaxLines(1);
		
		//nickname
		mNickname = (EditText) findViewById(R.id.nickname);
		mNickname.setMaxLines(1);
		
		//password
		mLoginPassword = (EditText) findViewById(R.id.login_password);
				
		//password2
		mLoginPassword2 = (EditText) findViewById(R.id.login_password2);
			
		
        mCircleRight = (ImageView) findViewById(R.id.circle_right);
        mProgressScanning = (ProgressBar) findViewById(R.id.progress_scan);

		//term text
		TextView txtAgree = (TextView)findViewById(R.id.check_text);
		// The format string takes the terms URL first and the cloud name second.
		// LinkMovementMethod makes the resulting HTML link tappable.
		String str = String.format(getContext().getResources().getString(R.string.create_account_agree),
				CloudConstants.getTermsUrl(6),cloudStr);
		txtAgree.setText(Html.fromHtml(str));
		txtAgree.setMovementMethod(LinkMovementMethod.getInstance());
		
		//term check
		mckAgree = (CheckBox)findViewById(R.id.check_agree);
		// The listener reads mRegisterButton and mRegisterText, which are assigned further down.
		// This works because it fires only on later user changes to the checkbox.
		mckAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mRegisterButton.setClickable(true);
					mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
				} else {
					mRegisterButton.setClickable(false);
					mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
				}
			}
		});
		
		//register button
        mRegisterButton = findViewById(R.id.submitLayout);
		mRegisterText = (TextView) findViewById(R.id.register);
		// The button starts greyed out and unclickable, matching the unchecked box.
		mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before progress is shown, so going offline never leaves
				// the spinner running.
				if(!mManager.isAvailableNetwork(getContext())){
					Utils.showToastLong(getContext(), getContext().getString(R.string.inform_network_not_avaiable));
					return;
				}
				
				// enableProgress(true) also locks the checkbox and the button, so a second
				// registration cannot start while the thread is running.
				enableProgress(true);
				createAccount(mContext);
			}
		});
		mRegisterButton.setClickable(false);
        
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so
	 * handleMessage runs there and can update views sent from the worker thread.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage( Message msg ){
			
			switch(msg.what){
				case MSG_DONE:
					// "successful_register" is the only result treated as success. Any other
					// result string is shown to the user as the error text.
					if("successful_register".equals(msg.obj)) {
						ReportManager.getInstance().setCreatedAccountCount(6);
                        Utils.showToastLong(getContext(), getContext().getResources().getString(R.string.inform_boxnet_successful_register));
                        dismiss();
                    } else {
                        Utils.showToastLong(getContext(), msg.obj.toString());
					}
					// Progress is turned off on both branches, which unlocks the checkbox and
					// button again for a retry.
					enableProgress(false);
					break;
				default:
					super.handleMessage( msg );
					break;
			}
		}
	};
	
    /**
     * Cancel message handler and dialog
     */
    public void cancel() {
    	// Dropping a queued MSG_DONE keeps a late result from toasting or dismissing after cancel.
    	// The worker thread itself is not stopped.
    	mHandler.removeMessages( MSG_DONE );
        super.cancel();
    }
    
    /**
     * Swaps the spinner and the circle icon, and enables or disables the checkbox and register
     * button together.
     */
    private void enableProgress(boolean isLoading) {
        if (isLoading) {
            mProgressScanning.setVisibility(ProgressBar.VISIBLE);
            mCircleRight.setVisibility(ImageView.INVISIBLE);
            mckAgree.setClickable(false);
            mRegisterButton.setClickable(false);
            mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
        } else {
            mProgressScanning.setVisibility(ProgressBar.INVISIBLE);
            mCircleRight.setVisibility(ImageView.VISIBLE);
            mckAgree.setClickable(true);
            mRegisterButton.setClickable(true);
            mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        }
    }
	
	/**
	 * The checks run in order: email, nickname, password, confirmation, then match. The first
	 * failure clears progress, shows a toast, logs and returns. Email only needs a non-empty value
	 * containing "@", so "a@" passes and "ab" fails.
	 */
	public void createAccount(Context context){
		final String email = mLoginId.getText().toString();
		if(email != null && !"".equals(email) && email.indexOf("@") != -1)
		{
			//nothing to do
		}
		else{
			enableProgress(false);
			Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_invalid_email));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_invalid_email));
            mLoginId.requestFocus();
			return;
		}
		
		final String nickname = mNickname.getText().toString();
		if(nickname == null || "".equals(nickname)){
			enableProgress(false);
			Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_sugarsync_nickname_invalid));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_sugarsync_nickname_invalid));
            mNickname.requestFocus();
			return;
		}
		
        final String password = mLoginPassword.getText().toString();
        // Only an empty password is rejected; spaces alone count as length 1 and pass.
        if (password.length() < 1) {
            enableProgress(false);
            Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_invalid_password));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_invalid_password));
            mLoginPassword.requestFocus();
            return;
        }
        
        final String password2 = mLoginPassword2.getText().toString();
        if (password2.length() < 1) {
            enableProgress(false);
            Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_invalid_password));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_invalid_password));
            mLoginPassword2.requestFocus();
            return;
        }
        
        // A mismatch shows a toast but moves focus to neither field.
        if (!password.equals(password2)) {
            enableProgress(false);
            Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.password_do_not_match));
            Log.e(TAG, getContext().getResources().getString(R.string.password_do_not_match));
        	return;
        }
        
        // The values are read into final locals before the thread starts, so the worker never
        // touches the EditTexts. The network call stays off the UI thread.
        new Thread( new Runnable(){
			@Override
			public void run() {
				CloudAuthEntity authEntity = new CloudAuthEntity();
				authEntity.setUser(email);
				authEntity.setNickname(nickname);
				authEntity.setPass(password);
				
				String result =  mCloudManager.createAccount(getContext(), authEntity);
			
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DONE;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
        } ).start();
        
	}
	
}
