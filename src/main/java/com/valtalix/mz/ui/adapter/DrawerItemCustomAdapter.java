package com.valtalix.mz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.model.DrawerModel;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Rows come from the array passed in, not from ArrayAdapter's own list, which stays empty because
 * super gets no data.
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<DrawerModel> {

    Context mCtx;
    int mLayoutResourceId;
    DrawerModel mModel[] = null;

    /**
     * The context must be an Activity, since getView casts it to get the inflater.
     */
    public DrawerItemCustomAdapter(@NonNull Context context, @LayoutRes int resource, DrawerModel[] data) {
        super(context, resource);
        this.mCtx = context;
        this.mLayoutResourceId = resource;
        this.mModel = data;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // inflate the layout for each list row
        LayoutInflater inflater = ((Activity) mCtx).getLayoutInflater();
        // A fresh row is inflated on every call; convertView is never reused.
        View listItem = inflater.inflate(mLayoutResourceId, parent, false);

        // get the reference of the Views
        ImageView imageView = (ImageView) listItem.findViewById(R.id.imageViewIcon);
        TextViewCustomFont textView = (TextViewCustomFont) listItem.findViewById(R.id.textViewName);

        // position is below mModel.length because getCount reports that length.
        DrawerModel folder = mModel[position];

        // each row in the list stores a folder name and folder icon in the form of DrawerModel object

        // set the icon to the image view
        imageView.setImageResource(folder.icon);
        // set the folder name
        textView.setText(folder.name);
        // returns the view for the current row

        return listItem;

    }

    /**
     * Overridden so the row count follows the array; a null array throws here.
     */
    @Override
    public int getCount() {
        return mModel.length;
    }
}
