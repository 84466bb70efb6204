/*
 * Connects each view field of one file-transfer row holder to the matching child of the row's root
 * view, and clears those fields again on unbind. The constructor resolves every field by view id
 * and expected type. Unbind works only once, because it empties the stored target before clearing
 * the fields.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileTransferAdapter$FileTransferItemViewHolder_ViewBinding implements Unbinder {
  private FileTransferAdapter.FileTransferItemViewHolder target;

  /**
   * Each lookup is a required lookup by id and class, so a missing view or a view of another type
   * makes construction fail instead of leaving a null field.
   */
  public FileTransferAdapter$FileTransferItemViewHolder_ViewBinding(
      FileTransferAdapter.FileTransferItemViewHolder target, View source) {
    this.target = target;

    // The field name and the view id differ here: imgDefault is bound to the view with id
    // imgFileErrorDef.
    target.imgDefault =
        Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgDefault'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.imgComplete =
        Utils.findRequiredViewAsType(source, R.id.imgComplete, "field 'imgComplete'", ImageView.class);
    target.tvFileTransferProgress =
        Utils.findRequiredViewAsType(source, R.id.tvFileTransferProgress, "field 'tvFileTransferProgress'",
            TextViewCustomFont.class);
    target.pbFileTransfer =
        Utils.findRequiredViewAsType(source, R.id.pbFileTransfer, "field 'pbFileTransfer'",
            ProgressBar.class);
    target.tvFileName =
        Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'",
            TextViewCustomFont.class);
    target.tvFileDesc =
        Utils.findRequiredViewAsType(source, R.id.tvFileDesc, "field 'tvFileDesc'",
            TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    FileTransferAdapter.FileTransferItemViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the reference first means any second call finds null at the check above and throws.
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.imgDefault = null;
    target.imgFile = null;
    target.imgComplete = null;
    target.tvFileTransferProgress = null;
    target.pbFileTransfer = null;
    target.tvFileName = null;
    target.tvFileDesc = null;
  }
}
