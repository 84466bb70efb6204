/*
 * ButterKnife binding for the settings activity. It finds the RecyclerView with the settings items
 * id in the given view tree, stores it in settingsItemsRecyclerview, and clears it on unbind.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SettingsActivity_ViewBinding implements Unbinder
{
    private SettingsActivity target;
    
    public SettingsActivity_ViewBinding(SettingsActivity target, View source)
    {
        this.target = target;
        
        // Required lookup: it fails at bind time if the layout has no view with this id or that
        // view is not a RecyclerView.
        target.settingsItemsRecyclerview = Utils.findRequiredViewAsType(source,
                                                                        R.id.settings_items_recyclerview,
                                                                        "field 'settingsItemsRecyclerview'",
                                                                        RecyclerView.class);
    }
    
    @Override
    public void unbind()
    {
        SettingsActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target before the field makes a second unbind throw rather than run twice.
        this.target = null;
        
        target.settingsItemsRecyclerview = null;
    }
}
