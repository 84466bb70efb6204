/*
 * Lists file metadata entries by name as move or copy destinations and passes the tapped entry to
 * the MoveItemOptionsListener. The holder handles clicks itself. It looks up the entry in the
 * adapter's current list by the row's layout position, so that list must match what is on screen.
 * updateList swaps in a new list and redraws every row.
 */
package com.valtalix.mz.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class MoveCopyFileOptionsAdapter
    extends RecyclerView.Adapter<
        MoveCopyFileOptionsAdapter.MoveFileOptionsItemViewHolder> {

  private MoveItemOptionsListener mMoveItemOptionsListener;
  private List<IFileMetadata> mFileMetadataList;
  /**
   * Holds the holder most recently created. It is written only in onCreateViewHolder.
   */
  private MoveFileOptionsItemViewHolder mHolder;

  public MoveCopyFileOptionsAdapter(
      List<IFileMetadata> fileMetadataList,
      MoveItemOptionsListener moveItemOptionsListener) {
    this.mFileMetadataList = fileMetadataList;
    this.mMoveItemOptionsListener = moveItemOptionsListener;
  }

  @Override
  public MoveFileOptionsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // The view is inflated without a parent, so the explicit params below give full width and
    // wrapped height.
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_move_to_options, null);
    RecyclerView.LayoutParams lp =
        new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(lp);

    mHolder = new MoveFileOptionsItemViewHolder(view);

    return mHolder;
  }

  @Override
  public void onBindViewHolder(final MoveFileOptionsItemViewHolder holder, final int position) {
    IFileMetadata fileMetadata = mFileMetadataList.get(position);
    holder.tvMoveToOption.setText(fileMetadata.getName());
  }

  @Override
  public int getItemCount() {
    return mFileMetadataList.size();
  }

  /**
   * The new list is stored by reference, not copied, and every row is redrawn because no finer
   * change information is passed.
   */
  public void updateList(List<IFileMetadata> fileMetadataList) {
    this.mFileMetadataList = fileMetadataList;
    notifyDataSetChanged();
  }

  public interface MoveItemOptionsListener {
    void onMoveOptionsItemClicked(IFileMetadata fileMetadata);
  }

  public class MoveFileOptionsItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_move_to_option)
    TextView tvMoveToOption;

    public MoveFileOptionsItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * ButterKnife wires this to clicks on the option text. At click time the entry is read from
     * whichever list the adapter holds, indexed by the row's position as last laid out.
     */
    @OnClick(R.id.tv_move_to_option)
    public void moveToItemClick(View view) {
      mMoveItemOptionsListener.onMoveOptionsItemClicked(
          mFileMetadataList.get(this.getLayoutPosition()));
    }
  }
}
