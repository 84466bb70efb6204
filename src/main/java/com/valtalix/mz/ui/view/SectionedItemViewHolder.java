/*
 * A RecyclerView row holder that shows a title, a secondary line and an image. It forwards a tap
 * on the row to the listener, passing the album id of the item at that position.
 */
package com.valtalix.mz.ui.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.adapter.SectionedRecyclerViewAdapter;
import com.valtalix.mz.ui.model.Item;
import com.valtalix.mz.ui.model.SectionedItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

public class SectionedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View view;
    /**
     * Shared with the adapter and indexed by adapter position, so it must keep the adapter's
     * order.
     */
    List<Item> items;
    SectionedRecyclerViewAdapter.SectionedItemOnClick listener;
    @BindView(R.id.tvName)
    public TextViewCustomFont mAlbumTitle;
    @BindView(R.id.tvCount)
    public TextViewCustomFont mArtistName;

    @BindView(R.id.ivAlbumArt)
    public ImageView mAlbumArt;

    public SectionedItemViewHolder(View itemView, List<Item> items, SectionedRecyclerViewAdapter.SectionedItemOnClick listener) {
        super(itemView);
        this.view = itemView;
        this.items = items;
        this.listener = listener;
        // The click listener is set on the whole row rather than on a single child view.
        itemView.setOnClickListener(this);
        // ButterKnife fills the three view fields through SectionedItemViewHolder_ViewBinding.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns NO_POSITION (-1) while a layout change is pending; such a
        // click is ignored.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Item item = items.get(position);
        // The clicked item must be a SectionedItem (not a header), or the cast throws.
        int album_id = ((SectionedItem) item).getAlbumId();
        // getAdapterPosition is read again here, and that value is what the listener receives.
        listener.onItemClick(view, getAdapterPosition(), album_id);

    }
}
