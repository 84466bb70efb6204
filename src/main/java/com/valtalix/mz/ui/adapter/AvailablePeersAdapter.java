/*
 * Shows Wi-Fi Direct peers in a RecyclerView, one row per WifiP2pDevice displaying its device
 * name, and hands the device of a tapped row to the OnItemClickListener given at construction. The
 * adapter keeps the caller's list by reference. setWifiP2pDevices replaces that list and
 * clearPeers empties it in place, and both then redraw every row. Row ids come from the device
 * address, so a peer keeps its identity when the list changes.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

public class AvailablePeersAdapter extends RecyclerView.Adapter<AvailablePeersAdapter.AvailablePeersItemViewHolder> {

  private Context mContext;

  List<WifiP2pDevice> wifiP2pDevices;
  private final OnItemClickListener listener;

  public AvailablePeersAdapter(
      Context context, List<WifiP2pDevice> wifiP2pDevices, OnItemClickListener listener) {
    // Stable ids must be switched on before the adapter is attached. With them, RecyclerView
    // matches rows through getItemId instead of by position.
    setHasStableIds(true);
    this.wifiP2pDevices = wifiP2pDevices;
    this.mContext = context;
    this.listener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(WifiP2pDevice device);
  }

  @Override
  public AvailablePeersItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // The row is inflated without a parent, so the layout root's own params are dropped. The
    // params set below make each row fill the list width and wrap its height.
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_peer_discovery, null);
    RecyclerView.LayoutParams layoutParams =
        new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(layoutParams);

    AvailablePeersItemViewHolder mHolder = new AvailablePeersItemViewHolder(view);

    return mHolder;
  }

  @Override
  public void onBindViewHolder(AvailablePeersItemViewHolder holder, final int position) {
    final WifiP2pDevice wifiP2pDevice = wifiP2pDevices.get(position);
    holder.tvDeviceName.setText(wifiP2pDevice.deviceName);

    // A fresh listener is set on every bind, so a recycled holder reports the device it shows now
    // and not one from an earlier bind.
    holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onItemClick(wifiP2pDevice);
          }
        });
  }

  @Override
  public int getItemCount() {
    return wifiP2pDevices.size();
  }

  @Override
  public long getItemId(int position) {
    // The id is the hash of the address string, so the same peer gets the same id across refreshes
    // and reorderings.
    return wifiP2pDevices.get(position).deviceAddress.hashCode();
  }

  public void setWifiP2pDevices(List<WifiP2pDevice> wifiP2pDevices) {
    this.wifiP2pDevices = wifiP2pDevices;
    notifyDataSetChanged();
  }

  /**
   * The shared list object is emptied, so the caller's list becomes empty as well. The null check
   * lets this run before any list exists.
   */
  public void clearPeers() {
    if (this.wifiP2pDevices != null) {
      wifiP2pDevices.clear();
    }
    notifyDataSetChanged();
  }

  /**
   * ButterKnife fills the holder's fields from the row view by id.
   */
  public class AvailablePeersItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_device_name)
    TextViewCustomFont tvDeviceName;

    public AvailablePeersItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
