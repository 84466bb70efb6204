package com.valtalix.mz.ui.fragment.dialog;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.cache.DatabaseUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadataKitkat;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.adapter.MoveCopyFileOptionsAdapter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog for picking a destination folder: shows mounted roots first, then folders below a chosen
 * root, keeping a stack of visited folders so the back button can walk up.
 */
public class SelectDestinationFolderDialog extends FileActionDialog
{
  private static final int DIALOG_HEIGHT = 300;
  private static final int DIALOG_WIDTH = 300;

  private List<IFileMetadata> mFileMetadataList;

  /**
   * Navigation stack; the last element is the folder currently shown. Null means no navigation has
   * started, and back then closes the dialog.
   */
  private List<IFileMetadata> mFileMetadataListForBackButton;

  private MoveCopyFileOptionsAdapter mMoveCopyFileOptionsAdapter;

  /**
   * Id of the latest listFiles request; only a FetchedFilesEvent carrying this id updates the
   * list, so stale results from earlier clicks are ignored.
   */
  private String mOperationId;

  private IFileMetadata mSelectedFileMetadata;
  @BindView(R.id.rv_move_to_options)
  RecyclerView rvMoveToOptions;
  @BindView(R.id.tv_move_to_selected_option)
  TextViewCustomFont tvSelectedOption;

  @BindView(R.id.img_add_new_folder)
  ImageView imgAddNewFolder;

  @BindView(R.id.img_back)
  ImageView mBackButton;

  private DialogMoveToActionListener mDialogMoveToActionListener;

  private DataManager mDataManager = DataManager.getInstance();

  MoveCopyFileOptionsAdapter.MoveItemOptionsListener moveItemOptionsListener =
      new MoveCopyFileOptionsAdapter.MoveItemOptionsListener()
      {
        @Override public void onMoveOptionsItemClicked(IFileMetadata fileMetadata)
        {
          if (!mTitle.equals(getResources().getString(R.string.str_choose_folder_loc)))
          {
            showNewFolderIcon();
          }
          // On KitKat without SD card write permission, SD card folders are not browsed; the user
          // is warned and offered the app's external folder instead.
          if (SystemUtils.isKitKat()
              && DataManager.getInstance().getMemorySourceForFile(fileMetadata) == MemorySource.SDCARD
              && !PreferencesManager.isKitkatWritePermissionEnabled())
          {
            // Without SD card write permission on KitKat, fall back to the app's external storage folder
            if (!TextUtils.isEmpty(SystemUtils.getExternalStorageApplicationPath()))
            {
              Uri.Builder builder = new Uri.Builder();
              builder.scheme("external");
              builder.path(SystemUtils.getExternalStorageApplicationPath());
              fileMetadata = new FileRootMetadataKitkat(builder.build());
            }

            showKitKatWarningDialog(fileMetadata);
          }
          else
          {
            showBackButton();
            mSelectedFileMetadata = fileMetadata;
            // Listing is asynchronous; results arrive in onMessageEvent, matched by this id.
            mOperationId = mDataManager.listFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, FileType.FOLDER, false,
                CacheFetchPolicy.USE_CACHE_ONLY);
            if (mFileMetadataListForBackButton == null)
            {
              mFileMetadataListForBackButton = new ArrayList<>();
            }
            // Push after listing so the stack top always equals mSelectedFileMetadata.
            mFileMetadataListForBackButton.add(mSelectedFileMetadata);
          }
        }
      };

  @OnClick(R.id.img_add_new_folder) public void onNewFolderClick(View view)
  {
    // Dismisses before handing off; the stack is passed so a new dialog can resume at the same
    // depth.
    dismiss();
    mDialogMoveToActionListener.onNewFolderClick(mSelectedFileMetadata, mFileMetadataListForBackButton);
  }

  @OnClick(R.id.img_back) public void onBackButtonClick(View view)
  {
    if (mFileMetadataListForBackButton != null)
    {
      if (mFileMetadataListForBackButton.size() > 0)
      {
        // Pop the current folder; the new top, if any, becomes the folder to show.
        mFileMetadataListForBackButton.remove(mFileMetadataListForBackButton.size() - 1);
        if (mFileMetadataListForBackButton.size() > 0)
        {
          if (!mTitle.equals(getResources().getString(R.string.str_choose_folder_loc)))
          {
            showNewFolderIcon();
          }
          else
          {
            hideNewFolderIcon();
          }
          showBackButton();
          mSelectedFileMetadata = mFileMetadataListForBackButton.get(mFileMetadataListForBackButton.size() - 1);
          mOperationId = mDataManager.listFiles(mSelectedFileMetadata, SortField.NAME, SortOrder.ASCENDING, FileType.FOLDER, false,
              CacheFetchPolicy.USE_CACHE_ONLY);
        }
        else
        {
          // The compress flow starts with a folder already pushed by setCompressList and has no
          // root list to return to, so backing out of it closes the dialog.
          if (mTitle.equalsIgnoreCase(getString(R.string.str_compress_to)))
          {
            dismiss();
          }
          else
          {
            showAllRoots();
            hideBackButton();
            hideNewFolderIcon();
          }
        }
      }
      else
      {
        showAllRoots();
        hideBackButton();
        hideNewFolderIcon();
      }
    }
    else
    {
      dismiss();
    }
  }

  public static SelectDestinationFolderDialog newInstance(String title, String confirmButtonText, String cancelButtonText, int layoutId,
      String defaultText, FileAction fileAction)
  {
    // The shared factory builds the instance, so the cast holds only if it creates the calling
    // subclass.
    return (SelectDestinationFolderDialog) FileActionDialog.newInstance(title, confirmButtonText, cancelButtonText, layoutId,
        DIALOG_HEIGHT, DIALOG_WIDTH, fileAction, defaultText);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
    // lifetime.
    EventBus.getDefault().register(this);
  }

  @Override public void okActionListener()
  {
    if (mDialogMoveToActionListener != null)
    {
      // mSelectedFileMetadata is null when confirming at the root list.
      mDialogMoveToActionListener.onConfirmClick(mSelectedFileMetadata);
    }
    else
    {
      dismiss();
    }
  }

  @Override public void cancelActionListener()
  {
    if (mDialogMoveToActionListener != null)
    {
      mDialogMoveToActionListener.onCancelClick();
    }
    else
    {
      dismiss();
    }
  }

  @Override public void setView()
  {
    // With no preset destination, start at the root list; otherwise reopen that folder directly.
    if (mSelectedFileMetadata == null)
    {
      mFileMetadataList = mDataManager.listAllMountedDestinationAbleRoots();
      mMoveCopyFileOptionsAdapter = new MoveCopyFileOptionsAdapter(mFileMetadataList, moveItemOptionsListener);
      rvMoveToOptions.setLayoutManager(new LinearLayoutManager(getActivity()));
      rvMoveToOptions.setAdapter(mMoveCopyFileOptionsAdapter);
    }
    else
    {
      if (!mTitle.equals(getResources().getString(R.string.str_choose_folder_loc)))
      {
        showNewFolderIcon();
      }
      else
      {
        hideNewFolderIcon();
      }
      showBackButton();
      mOperationId = mDataManager.listFiles(mSelectedFileMetadata, SortField.NAME, SortOrder.ASCENDING, FileType.FOLDER, false,
          CacheFetchPolicy.USE_CACHE_ONLY);
    }
  }

  public void setListener(DialogMoveToActionListener dialogMoveToActionListener)
  {
    mDialogMoveToActionListener = dialogMoveToActionListener;
  }

  /**
   * Seeds the stack before the dialog opens, so the first back press pops this entry and
   * dismisses.
   */
  public void setCompressList(IFileMetadata fileMetadata)
  {
    if (mFileMetadataListForBackButton == null)
    {
      mFileMetadataListForBackButton = new ArrayList<>();
    }
    mFileMetadataListForBackButton.add(fileMetadata);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(FetchedFilesEvent event)
  {
    String id = event.getId();
    if (StringUtils.equals(mOperationId, id))
    {
      // The cursor becomes a new list that replaces the adapter contents.
      mFileMetadataList = DatabaseUtils.fileMetadataCursorToList(event.getCursor(), true);
      // The adapter is null when the dialog opened straight into a folder, since setView then
      // skips the root list.
      if (mMoveCopyFileOptionsAdapter == null)
      {
        mMoveCopyFileOptionsAdapter = new MoveCopyFileOptionsAdapter(mFileMetadataList, moveItemOptionsListener);
        rvMoveToOptions.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMoveToOptions.setAdapter(mMoveCopyFileOptionsAdapter);
      }
      else
      {
        mMoveCopyFileOptionsAdapter.updateList(mFileMetadataList);
      }
      if (!mTitle.equals(getResources().getString(R.string.str_choose_folder_loc)))
      {
        // mSelectedFileMetadata is set whenever a matching listing was requested, so it is
        // non-null here.
        tvSelectedOption.setText(mSelectedFileMetadata.getName());
        showNewFolderIcon();
      }
      else
      {
        hideNewFolderIcon();
      }
    }
  }

  @Override public void onDestroy()
  {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  public void setPreviousFileDestination(IFileMetadata selectedFileMetadata)
  {
    mSelectedFileMetadata = selectedFileMetadata;
  }

  /**
   * Takes the caller's list itself rather than a copy and pushes the selected folder on it; the
   * list must be mutable.
   */
  public void setPreviousFileDestinationFolderList(IFileMetadata selectedFileMetadata, List<IFileMetadata> mFileMetadataListForBackButton)
  {
    mSelectedFileMetadata = selectedFileMetadata;
    this.mFileMetadataListForBackButton = mFileMetadataListForBackButton;
    this.mFileMetadataListForBackButton.add(selectedFileMetadata);
  }

  private void showNewFolderIcon()
  {
    imgAddNewFolder.setVisibility(View.VISIBLE);
  }

  private void showBackButton()
  {
    mBackButton.setVisibility(View.VISIBLE);
  }

  private void hideBackButton()
  {
    // INVISIBLE rather than GONE keeps the header layout from shifting.
    mBackButton.setVisibility(View.INVISIBLE);
  }

  private void hideNewFolderIcon()
  {
    imgAddNewFolder.setVisibility(View.INVISIBLE);
  }

  private void showAllRoots()
  {
    mFileMetadataList = mDataManager.listAllMountedDestinationAbleRoots();
    mMoveCopyFileOptionsAdapter = new MoveCopyFileOptionsAdapter(mFileMetadataList, moveItemOptionsListener);
    rvMoveToOptions.setLayoutManager(new LinearLayoutManager(getActivity()));
    rvMoveToOptions.setAdapter(mMoveCopyFileOptionsAdapter);
  }

  /**
   * Confirming sends the substitute folder straight to the listener, bypassing the main confirm
   * button; cancelling closes both dialogs.
   */
  private void showKitKatWarningDialog(final IFileMetadata fileRootMetadataKitkat)
  {
    final MessageDialog messageDialog = MessageDialog.newInstance(getResources().getString(R.string.kitkat_warning_title),
        getResources().getString(R.string.kitkat_warning, getResources().getString(R.string.str_destination),
            SystemUtils.getExternalStorageApplicationPath()), getResources().getString(R.string.str_ok),
        getResources().getString(R.string.str_cancel));

    // Not cancelable, so the user must choose one of the two buttons.
    messageDialog.setCancelable(false);
    messageDialog.setMessageDialogListener(new MessageDialog.MessageDialogListener()
    {
      @Override public void onConfirmClicked()
      {
        // Unlike okActionListener there is no null check: a listener must be set before this path
        // is reachable.
        mDialogMoveToActionListener.onConfirmClick(fileRootMetadataKitkat);
        messageDialog.dismiss();
      }

      @Override public void onCancelClicked()
      {
        messageDialog.dismiss();
        SelectDestinationFolderDialog.this.dismiss();
      }
    });

    messageDialog.show(getActivity().getSupportFragmentManager(), "");
  }

  public interface DialogMoveToActionListener
  {
    void onCancelClick();

    void onConfirmClick(IFileMetadata selectedFileMetadata);

    void onNewFolderClick(IFileMetadata iFileMetadata, List<IFileMetadata> fileMetadataListForBackButton);
  }
}
