/*
 * Lists storage roots other than apps, internal storage and the SD card, split into mounted and
 * not-mounted lists, so the user can mount a root or open details for a mounted one. Choosing a
 * root records it as pending and asks the storage manager to mount it through a callback. On error
 * the callback launches an intent the manager supplies or, for FENNEDEX, shows an error dialog or
 * the not-connected screen. On success it saves account details, queues the location for indexing,
 * reloads the lists and broadcasts a cloud-mounted action. A permission result with code 1907
 * retries the pending root, USB and unmount broadcasts reload the lists, and two shared live-data
 * flags trigger a FENNEDEX mount and a survey snackbar.
 */
package com.valtalix.mz.appui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;
import app.browse.IntentTreeNode;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.util.BooleanStateHolder;
import app.util.SessionStore;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.MountedRootsAdapter;
import com.valtalix.mz.appui.adapter.NonMountedRootsAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.SSDDeviceMessageDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.UserInfo;

import result.LoginResult2;

import album.FileItem;
import files.ResultCallback;

import indexing.Indexer;

import model.StorageLocation;

import java.util.HashMap;

import base.BaseActivity;

/**
 * Serves as the click listener for both adapters: onRootSelected comes from the not-mounted list
 * and onRootSelected2 from the mounted list's details action.
 */
public class AddCloudStorageActivity extends BaseActivity
    implements MountedRootsAdapter.OnMountedRootClickListener,
        NonMountedRootsAdapter.OnNonMountedRootClickListener {

  @BindView(R.id.toolBar)
  Toolbar toolBar;

  @BindView(R.id.tvToolbarTitle)
  TextViewCustomFont tvTitle;

  @BindView(R.id.tvConnected)
  TextViewCustomFont tvConnected;

  @BindView(R.id.rvMountedRoots)
  RecyclerView rvMountedRoots;

  @BindView(R.id.tvChooseRoot)
  TextViewCustomFont tvChooseRoot;

  @BindView(R.id.rvNonMountedRoots)
  RecyclerView rvNonMountedRoots;

  @BindView(R.id.cLParent)
  ConstraintLayout cLParent;

  private MountedRootsAdapter mountedAdapter;

  private NonMountedRootsAdapter nonMountedAdapter;

  /**
   * Keyed by location, so each location appears at most once; loadRoots clears and refills both
   * maps in place, and these same map objects are handed to the adapters.
   */
  private HashMap<StorageLocation, FileItem> mountedRoots = new HashMap<>();
  private HashMap<StorageLocation, FileItem> nonMountedRoots = new HashMap<>();

  /**
   * Set whenever a mount starts; onResume clears it on the next resume and, for Dropbox, forwards
   * an activity result to the storage manager.
   */
  private boolean awaitingResume = false;
  private StorageLocation resumeSource;
  private boolean isBackupSelection;
  private boolean isWhatsappCopySelection;
  /**
   * Shared flag holder; when another component sets it to true, this screen starts a FENNEDEX
   * mount.
   */
  private BooleanStateHolder storageManager = BooleanStateHolder.getInstance();
  /**
   * The pending root and location outlive a permission prompt, so onRequestPermissionsResult can
   * retry the same mount.
   */
  private FileItem pendingStorage;
  private StorageLocation pendingSource;
  private final SessionStore surveyManager = SessionStore.getInstance();

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 1907 is acted on. A grant retries the pending root with request code 0,
    // while a grant with nothing pending, or a result with no grant entries, shows the mounting
    // error.
    if (requestCode == 1907
        && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

      if (pendingStorage != null && pendingSource != null) {
        onRootSelected(pendingStorage, 0, pendingSource);
      } else {
        showSnackbar(getResources().getString(R.string.error_mounting));
      }

    } else if (requestCode == 1907
        && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

      // A denial shows nothing while the rationale check returns true; otherwise a non-cancelable
      // dialog offers to open this app's settings.
      if (!shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
        // User check Never ask again
        DialogFragment messageDialog =
            MessageDialog.newInstanceWithListener(
                getResources().getString(R.string.str_permission_denied),
                getResources().getString(R.string.str_google_drive_permission_desc),
                getResources().getString(R.string.str_ok),
                "",
                new MessageDialog.ResultListener() {
                  @Override
                  public void onConfirm() {
                    // Opens the system app-details page for this package, where the user can grant
                    // the permission manually.
                    Intent intentSettings = new Intent();
                    intentSettings.setAction(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intentSettings.setData(uri);
                    startActivity(intentSettings);
                  }

                  @Override
                  public void onCancel() {}
                });

        messageDialog.setCancelable(false);
        messageDialog.show(getSupportFragmentManager(), "");
      }
    } else if (requestCode == 1907) {
      showSnackbar(getResources().getString(R.string.error_mounting));
    }
  }

  @Override
  public void onRootSelected(
      final FileItem fileItemSource, final int requestCode, final StorageLocation source) {
    // A remote root needs a network connection; without one, nothing is marked pending and no
    // mount starts.
    if (StorageManager2.getInstance().isRemote(fileItemSource)
        && !DeviceInfo.getInstance().isNetworkConnected()) {
      showSnackbar(getResources().getString(R.string.str_check_network));
      return;
    }
    // Recorded before mounting, so both a permission retry and the Dropbox step in onResume know
    // which root was chosen.
    pendingSource = source;
    pendingStorage = fileItemSource;
    awaitingResume = true;
    resumeSource = source;

    // With manual USB eject enabled, FENNEDEX is not mounted from here; the not-connected screen
    // opens instead.
    if (AppPreferences.getInstance().isManualUsbEject()
        && source.equals(StorageLocation.FENNEDEX)) {
      // Start Dual Not Connected activity
      Intent intent = new Intent(this, FenneDexNotConnectedActivity.class);
      startActivity(intent);
    } else {
      ResultCallback<LoginResult2> loginResult =
          new ResultCallback<LoginResult2>() {
            @Override
            public void onError(TreeNode errorNode) {
              // An error carrying an intent is launched for a result under the node's own request
              // code, unless its action is the document-tree picker.
              if (errorNode instanceof IntentTreeNode) {
                IntentTreeNode node = (IntentTreeNode) errorNode;
                if (!node.getIntent().getAction().equals("android.intent.action.OPEN_DOCUMENT_TREE"))
                  startActivityForResult(node.getIntent(), node.getRequestCode());
              } else {
                // for fennedex unlock
                StorageLocation location = errorNode.getExtra();
                // Other errors are acted on only when tagged FENNEDEX and matching the location
                // this callback was created for.
                if (location != null && source == location && source.equals(StorageLocation.FENNEDEX)) {

                  // The error key is compared with the str_unlock_exceed and str_try_again
                  // strings: either one shows the login error dialog, and any other key opens the
                  // not-connected screen.
                  if (errorNode.getKey().equals(getString(R.string.str_unlock_exceed))
                      || errorNode.getKey().equals(getString(R.string.str_try_again))) {
                    showLoginErrorDialog(errorNode.getKey());
                  } else {
                    //Start Dual Not Connected activity
                    Intent intent = new Intent(AddCloudStorageActivity.this, FenneDexNotConnectedActivity.class);
                    startActivity(intent);
                  }
                }
              }
            }

            @Override
            public void onSuccess(LoginResult2 loginResult2) {
              StorageLocation location = loginResult2.getLocation();
              UserInfo userInfo = loginResult2.getUserInfo();
              // A result for a different location, or one without user info, is ignored.
              if (location != null && source == location && userInfo != null) {

                Indexer.getInstance().addSourceToBeIndexed(source);

                AppPreferences.getInstance()
                    .setUserAccountName(source, userInfo.getName());
                AppPreferences.getInstance()
                    .setUserAccountEmail(source, userInfo.getEmail());
                AppPreferences.getInstance()
                    .setUserAccountPhotoUrl(source, userInfo.getPhotoUrl());

                // Reloading moves the root into the mounted list; the broadcast is limited to this
                // package by setPackage.
                loadRoots();
                Intent intent = new Intent("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_MOUNTED");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                // In either selection mode the caller receives result code 1909 with an empty
                // intent, and this screen closes.
                if (isBackupSelection || isWhatsappCopySelection) {
                  Intent returnIntent = new Intent();
                  setResult(1909, returnIntent);
                  finish();
                }
              }
            }
          };

      StorageManager2.getInstance().requestMount(this, fileItemSource, source, loginResult);
    }
  }

  @Override
  public void onRootSelected2(FileItem file, int requestCode, StorageLocation source) {

    // Opens the details screen, passing the location and the file item as serializable extras.
    Intent intent = new Intent(AddCloudStorageActivity.this, StorageInfoActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("memorySourceString", source);
    bundle.putSerializable("fileMetaData", file);
    intent.putExtras(bundle);
    startActivity(intent);

  }


  @Override
  public int getLayoutResId() {
    return R.layout.activity_add_cloud_or_storage;
  }

  @Override
  public void readIntentExtras() {
    // Both flags default to false when the extras are absent, which leaves this screen open after
    // a successful mount.
    isBackupSelection = getIntent().getBooleanExtra("isFileSelectionBackup", false);
    isWhatsappCopySelection = getIntent().getBooleanExtra("isFileSelectionWhatsappCopy", false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @OnClick(R.id.imgBack)
  public void onBackClick(View view) {
    onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views must be bound before the toolbar and lists are set up below.
    ButterKnife.bind(this);

    setSupportActionBar(toolBar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    rvMountedRoots.setLayoutManager(new LinearLayoutManager(this));
    rvNonMountedRoots.setLayoutManager(new LinearLayoutManager(this));

    loadRoots();

    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
    iFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED");
    iFilter.addAction("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
    // The export flag exists from API 33; marking the receiver not exported keeps other apps'
    // broadcasts from reaching it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(usbReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(usbReceiver, iFilter);
    }

    // Both observers follow this activity's lifecycle, and each handler resets its flag to false
    // after acting, so LiveData does not replay a true value to a later observer.
    storageManager.getBooleanLiveData().observe(this, this::mountFenneDex);
    surveyManager.getBooleanLiveData().observe(this, this::showSurveySubmitted);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
    unregisterReceiver(usbReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag is cleared first, so the Dropbox step runs at most once per started mount.
    if (awaitingResume) {
      awaitingResume = false;

      if (resumeSource != null && resumeSource == StorageLocation.DROPBOX) {
        StorageManager2 storageManager = StorageManager2.getInstance();
        FileItem root = storageManager.findRootOfType(StorageLocation.DROPBOX);
        // Hands the Dropbox root to the storage manager's activity-result handler with request
        // code 0, result code 0 and null data, then clears resumeSource so the step does not
        // repeat.
        storageManager.onActivityResult(root, 0, 0, null);
        resumeSource = null;
      }
    }
  }

  private void loadRoots() {
    StorageManager2 storageManager = StorageManager2.getInstance();

    // Both maps are emptied before refilling, so locations that changed state do not linger in the
    // wrong list.
    if (mountedRoots != null && !mountedRoots.isEmpty()) {
      mountedRoots.clear();
    }
    if (nonMountedRoots != null && !nonMountedRoots.isEmpty()) {
      nonMountedRoots.clear();
    }

    // Each location except APPS, INTERNAL and SDCARD lands in exactly one map, chosen by its mount
    // state. Example: with five such locations of which one is mounted, the mounted map gets one
    // entry and the other map gets four.
    for (int i = 0; i < StorageLocation.values().length; i++) {
      final StorageLocation storageLocation = StorageLocation.values()[i];
      if (storageLocation == StorageLocation.APPS
          || storageLocation == StorageLocation.INTERNAL
          || storageLocation == StorageLocation.SDCARD) {
        continue;
      }
      FileItem file = storageManager.findRootOfType(storageLocation);
      if (storageManager.isMounted(file)) {
        mountedRoots.put(storageLocation, file);
      } else {
        nonMountedRoots.put(storageLocation, file);
      }
    }

    // runOnUiThread runs the update at once on the main thread and posts it from any other thread,
    // so the view changes happen on the UI thread whichever thread called loadRoots.
    runOnUiThread(this::updateRootLists);
  }

  /**
   * An empty map hides its heading and list. A non-empty map shows them and creates its adapter on
   * first use; after that, setRoots hands the refilled map to the existing adapter.
   */
  private void updateRootLists() {
    if (mountedRoots.isEmpty()) {
      tvConnected.setVisibility(View.GONE);
      rvMountedRoots.setVisibility(View.GONE);
    }
    if (nonMountedRoots.isEmpty()) {
      tvChooseRoot.setVisibility(View.GONE);
      rvNonMountedRoots.setVisibility(View.GONE);
    }
    if (!mountedRoots.isEmpty()) {
      tvConnected.setVisibility(View.VISIBLE);
      rvMountedRoots.setVisibility(View.VISIBLE);
      if (mountedAdapter == null) {
        mountedAdapter = new MountedRootsAdapter(mountedRoots, this, this);
        rvMountedRoots.setAdapter(mountedAdapter);
      } else {
        mountedAdapter.setRoots(mountedRoots);
      }
    }

    if (!nonMountedRoots.isEmpty()) {
      tvChooseRoot.setVisibility(View.VISIBLE);
      rvNonMountedRoots.setVisibility(View.VISIBLE);
      if (nonMountedAdapter == null) {
        nonMountedAdapter = new NonMountedRootsAdapter(nonMountedRoots, this, this);
        rvNonMountedRoots.setAdapter(nonMountedAdapter);
      } else {
        nonMountedAdapter.setRoots(nonMountedRoots);
      }
    }
  }

  public BroadcastReceiver usbReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

          // All three actions trigger the same reload; any other action is ignored.
          if (intent
              .getAction()
              .equals(
                  "com.valtalix.mz.android.hardware.usb.action"
                      + ".USB_DEVICE_DETACHED")
              || intent.getAction().equals("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED")
              || intent
                  .getAction()
                  .equals("com.valtalix.mz.android.hardware.usb.action" + ".USB_DEVICE_ATTACHED")) {
            // The reload waits 1000 ms on the main thread, where this receiver's onReceive runs
            // because it was registered without a handler.
            new Handler()
                .postDelayed(
                    new Runnable() {
                      public void run() {

                        Log.e("ACTION_USB_DEVICE_DETACHED", "ACTION_USB_DEVICE_DETACHED");

                        loadRoots();
                      }
                    },
                    1000);
          }
        }
      };

  private void mountFenneDex(Boolean isFenneDexMounted) {
    // Reacts only to true: it starts a FENNEDEX mount with whatever item the not-mounted map
    // holds, then resets the shared flag.
    if (isFenneDexMounted) {
      StorageLocation storageLocation = StorageLocation.FENNEDEX;
      // Can be null when FENNEDEX is already in the mounted map.
      FileItem fileItem = nonMountedRoots.get(storageLocation);
      onRootSelected(fileItem, 0, storageLocation);
      storageManager.getBooleanLiveData().setValue(Boolean.FALSE);
    }
  }

  private void showSurveySubmitted(Boolean isSurveySubmit) {
    // Shows the snackbar once, then resets the shared flag so the message does not reappear on a
    // later observation.
    if (isSurveySubmit) {
      showSnackbar(getString(R.string.str_survey_submit));
      surveyManager.getBooleanLiveData().setValue(Boolean.FALSE);
    }
  }

  private void showLoginErrorDialog(String errorMessage) {

    // Skipped while the activity is finishing, so no dialog is attached to a closing screen.
    if (!isFinishing()) {
      DialogFragment dialogFragment =
          SSDDeviceMessageDialog.newInstance(
              getString(R.string.str_login_error),
              errorMessage,
              getResources().getString(R.string.str_ok),
              null);
      dialogFragment.setCancelable(false);
      dialogFragment.show(getSupportFragmentManager(), "");
    }
  }

  private void showSnackbar(String message) {
    // Anchored to the root layout, so it needs the view binding to have run first.
    Snackbar snackbar = Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT);
    snackbar.show();
  }
}
