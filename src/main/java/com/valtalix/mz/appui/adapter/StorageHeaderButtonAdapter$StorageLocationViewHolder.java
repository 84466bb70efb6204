/*
 * Declares a storage header holder that is a View.OnClickListener, and its onClick ignores every
 * click.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class StorageHeaderButtonAdapter$StorageLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {    protected StorageHeaderButtonAdapter$StorageLocationViewHolder(){super(null);}

    @Override
    public void onClick(View view) {
    }
}
