package com.valtalix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A Workspace whose screens lie one above the other: an upward swipe shows the next. */
public class VWorkspace extends Workspace {
    public interface OnWorkspaceSelectionChanged extends Workspace.OnWorkspaceSelectionChanged {
    }

    public VWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float flingDistance(MotionEvent e1, MotionEvent e2) {
        return e2.getY() - e1.getY();
    }
}
