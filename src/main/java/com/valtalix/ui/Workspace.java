package com.valtalix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Screens side by side, one shown at a time: a swipe or snapToScreen moves to another, and the
 * listener hears which screen is shown now and whether the user moved there.
 */
public class Workspace extends FrameLayout {
    public interface OnWorkspaceSelectionChanged {
        void onWorkspaceSelectionChanged(int screen, boolean byUser);
    }

    private int currentScreen;
    private OnWorkspaceSelectionChanged listener;
    private final GestureDetector gestures;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                float d = flingDistance(e1, e2);
                if (Math.abs(d) < 50) return false;
                show(currentScreen + (d < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    /** How far a fling went along this workspace's direction (negative: toward the next screen). */
    protected float flingDistance(MotionEvent e1, MotionEvent e2) {
        return e2.getX() - e1.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestures.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestures.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(indexOfChild(child) == currentScreen ? VISIBLE : GONE);
    }

    public void setWorkspaceSelectionListener(OnWorkspaceSelectionChanged listener) {
        this.listener = listener;
    }

    /** Kept for callers that turn the drawing cache off; each screen draws itself. */
    public void setCacheEnable(boolean enable) {
        setDrawingCacheEnabled(enable);
    }

    /** Shows that screen at once; the caller updates what depends on it, so no one is told. */
    public void setCurrentScreen(int screen) {
        OnWorkspaceSelectionChanged told = listener;
        listener = null;
        show(screen, false);
        listener = told;
    }

    public void snapToScreen(int screen) {
        show(screen, false);
    }

    private void show(int screen, boolean byUser) {
        if (screen < 0 || screen >= getChildCount()) return;
        currentScreen = screen;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(i == screen ? VISIBLE : GONE);
        if (listener != null) listener.onWorkspaceSelectionChanged(screen, byUser);
    }
}
