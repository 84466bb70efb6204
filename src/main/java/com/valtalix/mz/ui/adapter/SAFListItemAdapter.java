/*
 * Renders SAFModel rows, each with a title and, depending on flags in the model, an icon followed
 * by either a switch or an arrow. Rows are display-only: the adapter sets no click handling and
 * never changes the list it was given.
 */
package com.valtalix.mz.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.model.SAFModel;

import java.util.List;

public class SAFListItemAdapter extends RecyclerView.Adapter<SAFListItemAdapter.CustomViewHolder> {

  private List<SAFModel> mItemsList;

  public class CustomViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.saf_icon)
    ImageView mIcon;

    @BindView(R.id.saf_title)
    TextView mTitle;

    @BindView(R.id.saf_img_arrow)
    ImageView mArrow;

    @BindView(R.id.saf_switch)
    Switch mSwitch;

    public CustomViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }

  public SAFListItemAdapter(List<SAFModel> list) {
    this.mItemsList = list;
  }

  @Override
  public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing the parent with attach false gives the root layout params suited to the
    // RecyclerView, which attaches the view itself.
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.saf_list_item_row, parent, false);
    return new CustomViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(CustomViewHolder holder, int position) {
    SAFModel item = mItemsList.get(position);
    holder.mTitle.setText(item.getText());
    // Holders are recycled, so every branch sets each extra view's visibility explicitly.
    // Otherwise a view shown for an earlier row would stay visible.
    if (item.isPlainTextView()) {
      holder.mIcon.setVisibility(View.GONE);
      holder.mArrow.setVisibility(View.GONE);
      holder.mSwitch.setVisibility(View.GONE);
    } else {
      holder.mIcon.setVisibility(View.VISIBLE);
      holder.mIcon.setBackgroundResource(item.getBackgroundType());
      // The switch and the arrow exclude each other. A non-plain row shows exactly one of them
      // next to its icon.
      if (item.isSwitchNeeded()) {
        holder.mArrow.setVisibility(View.GONE);
        holder.mSwitch.setVisibility(View.VISIBLE);
      } else {
        holder.mSwitch.setVisibility(View.GONE);
        holder.mArrow.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public int getItemCount() {
    return mItemsList.size();
  }
}
