/*
 * Drives the screen for unlocking a locked USB storage device with a password. onCreate binds
 * views, reads the USB device from the launching intent (or takes the first attached one) and
 * registers a receiver that closes the screen when attach or detach broadcasts arrive. The landing
 * layout switches to a password layout, from which HintTask fetches a hint and UnlockTask sends
 * the password off the main thread, retrying on one specific error string. Failures go through
 * showErrorDialog, and a successful unlock updates shared lock state and finishes the activity.
 */
package com.valtalix.mz.appui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.SSDDeviceMessageDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.util.FontManager;
import app.util.LoadingAnimator;
import app.util.MediaFragmentFactory;

import app.storage.AppConstants;

import model.LockState;
import model.UnlockCommand;

import timber.log.Timber;

import model.UnlockScreen;

import fennedex.FenneDexAdapter;
import fennedex.FenneDexAdapter2;
import fennedex.UsbUnlocker;

import base.BaseActivity;

public class PasswordUnlockActivity extends BaseActivity {

  /**
   * Created only when null in showProgressDialog and set back to null on every path of
   * dismissProgressDialog, so each unlock run after a dismiss builds a fresh dialog.
   */
  private ProgressDialog progressDialog;
  /**
   * Target device for every hint and unlock command; when it is null, both buttons show the
   * not-detected error instead of starting a task.
   */
  private UsbDevice usbDevice;
  private UsbManager usbManager;
  /**
   * The retry counter is static, so it is shared across instances of this activity and outlives
   * any one of them. It is reset to 0 on cancellation, on an empty result, on a wrong password,
   * on a successful unlock and once the retries run out.
   */
  private static int attemptCount = 0;
  /**
   * With attemptCount starting at 0, the library-error branch retries three times (counts 1, 2,
   * 3), so the fourth consecutive failure shows the error.
   */
  private static int maxAttempts = 3;
  /**
   * Stays null if the product id matches none of the three known short codes.
   */
  private String deviceModel;
  /**
   * Decides whether back returns to the status layout or leaves the activity.
   */
  private boolean passwordScreenShown = false;
  private MediaFragmentFactory statusHolder = MediaFragmentFactory.getInstance();
  private UnlockScreen screenState = UnlockScreen.LANDING_PAGE;
  private boolean dialogDismissed = false;
  private boolean limitExceeded = false;
  @BindView(R.id.btnUnlock)
  TextViewCustomFont btnUnlock;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.txtDeviceStatus)
  TextViewCustomFont txtDeviceStatus;
  @BindView(R.id.imgDevice)
  ImageView imgDevice;
  @BindView(R.id.txtDeviceName)
  TextViewCustomFont txtDeviceName;
  @BindView(R.id.appBarLayout2)
  AppBarLayout appBarLayout2;
  @BindView(R.id.constraintLayout2)
  ConstraintLayout constraintLayout2;
  @BindView(R.id.txtDescription)
  TextViewCustomFont txtDescription;
  @BindView(R.id.txtShowHint)
  TextViewCustomFont txtShowHint;
  @BindView(R.id.btnUnlockDevice)
  TextViewCustomFont btnUnlockDevice;
  @BindView(R.id.layUnlock)
  ConstraintLayout layUnlock;
  @BindView(R.id.laySSDStatus)
  ConstraintLayout laySSDStatus;
  @BindView(R.id.etPassword)
  TextInputEditText etPassword;
  @BindView(R.id.etPasswordLayout)
  TextInputLayout etPasswordLayout;
  @BindView(R.id.progressShowHint)
  ProgressBar progressShowHint;

  /**
   * Incremented on every error dialog shown while the activity is not finishing.
   */
  private int errorCount = 1;
  /**
   * Attach and detach are handled alike. After one second the flag is cleared first, so the
   * following onBackPressed always takes the super path and leaves the activity rather than just
   * switching layouts.
   */
  public BroadcastReceiver usbReceiver =
      new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")
              || intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            new Handler()
                .postDelayed(
                    new Runnable() {
                      @Override
                      public void run() {
                        passwordScreenShown = false;
                        Timber.e("SSD Device -- ACTION_USB_DEVICE_DETACHED");
                        onBackPressed();
                      }
                    },
                    1000);
          }
        }
      };

  /**
   * Returns the first entry in the manager's device map, so with several devices attached the
   * choice follows HashMap iteration order; returns null when nothing is attached.
   */
  private UsbDevice findAttachedDevice(Context context) {
    UsbManager usbManager =
        (android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE);
    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
    if (!deviceList.isEmpty()) {
      Set<Map.Entry<String, UsbDevice>> set = deviceList.entrySet();
      Map.Entry<String, UsbDevice> entry = set.iterator().next();
      UsbDevice device = entry.getValue();
      return device;
    }
    return null;
  }

  /**
   * Every branch, including a failing dismiss, nulls the reference, so showProgressDialog never
   * reuses a stale dialog.
   */
  private void dismissProgressDialog() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      } else progressDialog = null;
    } catch (Exception e) {
      progressDialog = null;
    }
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {}

  @Override
  public int getLayoutResId() {
    return R.layout.activity_password_unlock;
  }

  /**
   * Runs only when the intent carries extras. The EXTRA_DEVICE parcel is preferred and the first
   * attached device is the fallback. A known product id selects the image and model name; a
   * missing device sets the model to "NA" and shows the not-detected error.
   */
  private void showDeviceInfo(Intent intent) {
    if (intent != null && intent.getExtras() != null) {
      txtDeviceStatus.setText(getResources().getString(R.string.device_is_locked));
      usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
      if (usbDevice == null) usbDevice = findAttachedDevice(this);
      if (usbDevice != null) {
        txtDeviceName.setText(String.format(getString(R.string.device_name), usbDevice.getProductName()));
        if (AppConstants.SHORT_CODES[0] == usbDevice.getProductId()) {
          imgDevice.setImageResource(R.drawable.kolsch);
          deviceModel = "Kolsch";
        } else if (AppConstants.SHORT_CODES[1] == usbDevice.getProductId()) {
          imgDevice.setImageResource(R.drawable.stout);
          deviceModel = "Stout2";
        } else if (AppConstants.SHORT_CODES[2] == usbDevice.getProductId()) {
          imgDevice.setImageResource(R.drawable.maibock);
          deviceModel = "Maibock";
        }
      } else {
        deviceModel = "NA";
        showErrorDialog(getResources().getString(R.string.error_device_not_detected));
      }
    }
  }

  /**
   * Swaps the status layout for the password layout and shows the toolbar with an up arrow and a
   * styled empty title.
   */
  private void showPasswordScreen(View v) {
    passwordScreenShown = true;
    screenState = UnlockScreen.PASSWORD_SCREEN;
    toolbar.setVisibility(View.VISIBLE);
    layUnlock.setVisibility(View.VISIBLE);
    laySSDStatus.setVisibility(View.GONE);
    txtDeviceStatus.setText(R.string.str_unlock_drive);
    CharSequence typeFace = FontManager.getInstance().getStyledText(this, "", "common_sans_regular.otf");
    this.getSupportActionBar().setTitle(typeFace);
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * From the password layout, restores the status layout and resets the hint label, because a
   * fetched hint may have replaced its text; otherwise it falls through to the default back
   * behaviour.
   */
  @Override
  public void onBackPressed() {
    if (passwordScreenShown) {
      txtShowHint.setText(getResources().getString(R.string.show_password_hint));
      toolbar.setVisibility(View.INVISIBLE);
      layUnlock.setVisibility(View.GONE);
      laySSDStatus.setVisibility(View.VISIBLE);
      passwordScreenShown = false;
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views must be bound here, before any of them is touched below.
    ButterKnife.bind(this);
    PasswordUnlockActivity activity = this;
    activity.setSupportActionBar(toolbar);
    toolbar.setVisibility(View.INVISIBLE);
    laySSDStatus.setVisibility(View.VISIBLE);
    layUnlock.setVisibility(View.GONE);
    txtDeviceName.setText(getString(R.string.str_generic_device));
    usbManager = (UsbManager) BaseApp.getAppContext().getSystemService(Context.USB_SERVICE);

    Intent intent = getIntent();
    showDeviceInfo(intent);

    btnUnlock.setOnClickListener(view -> showPasswordScreen(view));

    txtShowHint.setOnClickListener(view -> startHintLoad(view));

    btnUnlockDevice.setOnClickListener(view -> submitPassword(view));

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
    filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED");
    // From API 33 a runtime-registered receiver must declare its export state, and it is marked
    // not exported here; older versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(usbReceiver, filter);
    }
  }

  /**
   * A still-running hint task is cancelled before a new one starts, so only the latest result can
   * update the label.
   */
  private void startHintLoad(View v) {
    if (usbDevice != null) {
      if (hintTask != null) hintTask.cancel(true);
      hintTask = new HintTask();
      hintTask.execute();
    } else showErrorDialog(getResources().getString(R.string.error_device_not_detected));
  }

  /**
   * Rejects an empty password before checking for a device; screenState changes even when
   * validation fails.
   */
  private void submitPassword(View v) {
    screenState = UnlockScreen.PRE_SUBMISSION_SCREEN;
    if (!TextUtils.isEmpty(etPassword.getText().toString())) {
      if (usbDevice != null) {
        if (unlockTask != null) unlockTask.cancel(true);
        unlockTask = new UnlockTask();
        unlockTask.execute();
      } else showErrorDialog(getResources().getString(R.string.error_device_not_detected));
    } else {
      showErrorDialog(getResources().getString(R.string.str_error_password));
    }
  }

  /**
   * The receiver is unregistered and both tasks cancelled so no callback reaches a destroyed
   * activity.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(usbReceiver);
    if (hintTask != null) hintTask.cancel(true);
    if (unlockTask != null) unlockTask.cancel(true);
    dismissProgressDialog();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home arrow reuses the back logic, and the item is still passed to super.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  private HintTask hintTask;

  private class HintTask extends AsyncTask<Void, Void, Boolean> {

    String hint = "";

    @Override
    protected void onPreExecute() {
      Timber.d("UnlockSSDDevice: onPreExecute()");
      super.onPreExecute();
      progressShowHint.setVisibility(View.VISIBLE);
    }

    /**
     * Reports success only when the returned hint is non-empty; an empty hint leaves the label
     * unchanged.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
      Timber.d("UnlockSSDDevice: doInBackground()");
      usbManager =
          (UsbManager) BaseApp.getAppContext().getSystemService(Context.USB_SERVICE);
      hint = UsbUnlocker.runCommand(UnlockCommand.HINT, usbManager, usbDevice);
      return !hint.isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      Timber.d("UnlockSSDDevice: onPostExecute()");
      super.onPostExecute(aBoolean);
      // Returns before touching views once the activity is finishing, so the spinner is not hidden
      // in that case.
      if (isCancelled() || isFinishing()) return;
      progressShowHint.setVisibility(View.GONE);
      if (aBoolean != null && aBoolean){
        // onPostExecute already runs on the main thread, so this update executes immediately.
        runOnUiThread(() -> updateHintText());
      }
    }

    private void updateHintText() {
      txtShowHint.setText(hint);
    }
  }

  /**
   * The exceed message sets limitExceeded, and only confirming that same message clears it. The
   * dialog cannot be cancelled, so the user must press the button.
   */
  private void showErrorDialog(String message) {
    if (message.equals(getResources().getString(R.string.str_unlock_exceed))) {
      limitExceeded = true;
    }
    if (!this.isFinishing()) {
      errorCount++;
      DialogFragment dialog =
          SSDDeviceMessageDialog.newInstance(
              getString(R.string.str_login_error),
              message,
              getResources().getString(R.string.str_ok),
              new SSDDeviceMessageDialog.MessageDialogListener() {
                @Override
                public void onConfirm() {
                  if (message.equals(getResources().getString(R.string.str_unlock_exceed))) {
                    dialogDismissed = false;
                    limitExceeded = false;
                  }
                }

                @Override
                public void onUtilityLinkClicked(boolean isLinkClicked) {
                  // Records whether the dialog's link was used.
                  dialogDismissed = isLinkClicked;
                }
              });
      dialog.setCancelable(false);
      dialog.show(getSupportFragmentManager(), "");
    }
  }

  private UnlockTask unlockTask;

  private class UnlockTask extends AsyncTask<Void, Void, Boolean> {
    String message = "";

    @Override
    protected void onPreExecute() {
      Timber.d("UnlockSSDDevice: onPreExecute()");
      super.onPreExecute();
      showProgressDialog();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      Timber.d("UnlockSSDDevice: doInBackground()");
      try {
        // Waits five seconds before sending the command, and an interrupt during the wait, which
        // cancel(true) can deliver, is rethrown unchecked.
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      message =
          UsbUnlocker.runCommandWithPassword(
              UnlockCommand.UNLOCK, usbManager, usbDevice, etPassword.getText().toString());
      // Success here only means a non-empty reply; onPostExecute sorts the reply into library
      // error, unlocked or other message.
      return !message.isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      Timber.d("UnlockSSDDevice: onPostExecute()");
      super.onPostExecute(aBoolean);
      // The progress dialog is dismissed before any branch, including the retry, whose
      // onPreExecute then shows a new one.
      dismissProgressDialog();
      screenState = UnlockScreen.POST_SUBMISSION_SCREEN;
      if (isCancelled() || isFinishing()) {
        attemptCount = 0;
        return;
      }
      if (aBoolean != null && aBoolean) {
        if (!TextUtils.isEmpty(message)) {
          // The retry chains a fresh task, which waits five more seconds. For example, with
          // attemptCount at 2 a third retry runs and sets it to 3, and the next library error
          // resets it to 0 and reports.
          if (message.equals("SSD Libaums Error")) {
            // Retry the unlock a limited number of times before reporting the error
            if (attemptCount < maxAttempts) {
              attemptCount++;
              if (unlockTask != null) unlockTask.cancel(true);
              unlockTask = new UnlockTask();
              unlockTask.execute();
            } else {
              attemptCount = 0;
              showErrorDialog(getResources().getString(R.string.str_libaums_error));
            }
          } else if (message.equals(BaseApp.getAppContext().getResources().getString(R.string.status_unlocked))) {
            attemptCount = 0;
            // Shared state is updated and observers are notified through postValue before the
            // activity closes.
            FenneDexAdapter.ssdDevice = LockState.UNLOCKED;
            FenneDexAdapter2.libaumsMounted = false;
            statusHolder.getUnlockState().postValue(Boolean.TRUE);
            finish();
          } else {
            // Any other non-empty reply is shown as the error text itself, without touching
            // attemptCount.
            showErrorDialog(message);
          }
        }else{
          attemptCount = 0;
          showErrorDialog(getResources().getString(R.string.str_incorect_pass));
        }
      } else {
        // An empty reply from the device ends up here.
        attemptCount = 0;
        showErrorDialog(getResources().getString(R.string.str_try_again));
      }
    }
  }

  /**
   * Shows the dialog before replacing its content with the custom layout and starting the loading
   * animation. A BadTokenException, raised when the window can no longer be attached, is only
   * logged.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      try {
        progressDialog.show();
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        ImageView progressBar = (ImageView) progressDialog.findViewById(R.id.img_loading_audio);
        LoadingAnimator.getInstance().startAnimation(progressBar, this);
      } catch (WindowManager.BadTokenException e) {
        Timber.e(e, e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
