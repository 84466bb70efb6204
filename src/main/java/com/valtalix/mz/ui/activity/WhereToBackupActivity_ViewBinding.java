/*
 * ButterKnife binding that fills the backup-location activity's toolbar field from the given view
 * tree and fails if that id is missing or is not a Toolbar. unbind clears the field.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhereToBackupActivity_ViewBinding implements Unbinder
{
    private WhereToBackupActivity target;
    
    public WhereToBackupActivity_ViewBinding(WhereToBackupActivity target, View source)
    {
        this.target = target;
        
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
                                                      Toolbar.class);
    }
    
    @Override
    public void unbind()
    {
        WhereToBackupActivity target = this.target;
        // The target is nulled before the field, so a repeated unbind throws instead of clearing
        // twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.toolbar = null;
    }
}
