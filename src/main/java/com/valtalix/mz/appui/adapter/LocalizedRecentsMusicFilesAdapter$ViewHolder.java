/*
 * A view holder with no bound views, whose constructor passes null to the base class and whose
 * click handler does nothing.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LocalizedRecentsMusicFilesAdapter$ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  protected LocalizedRecentsMusicFilesAdapter$ViewHolder() {
    super(null);
  }

  @Override
  public void onClick(View v) {

  }
}
