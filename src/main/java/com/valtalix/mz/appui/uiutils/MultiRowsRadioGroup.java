/*
 * Extends RadioGroup so that radio buttons nested inside row layouts act as one exclusive group.
 * When a ViewGroup is added directly to the group, the hierarchy listener walks it for
 * RadioButtons at any depth and gives each an id and a checked-change listener that routes checks
 * to check(id). When such a child is removed, those listeners are cleared. The checking flag makes
 * check non-reentrant, because the parent's check changes button states, and that fires the same
 * listeners.
 */
package com.valtalix.mz.appui.uiutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class MultiRowsRadioGroup extends RadioGroup {
    /**
     * True only while super.check runs, so the overridden check can ignore the nested calls it
     * triggers.
     */
    private boolean checking = false;

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed in the constructor so that rows inflated from XML are seen as they are added
        // as children.
        installHierarchyListener();
    }

    /**
     * Returns every RadioButton at any depth under viewGroup, in child order; a null group yields
     * an empty list.
     */
    private ArrayList<RadioButton> collectRadioButtons(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return new ArrayList<RadioButton>();
        }
        ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
        addRadioButtons(viewGroup, buttons);
        return buttons;
    }

    /**
     * Depth-first walk: a RadioButton is collected and not searched further, any other ViewGroup
     * is descended into, and plain views are skipped.
     */
    private void addRadioButtons(ViewGroup viewGroup, ArrayList<RadioButton> list) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                list.add((RadioButton)child);
            } else if (child instanceof ViewGroup) {
                addRadioButtons((ViewGroup)child, list);
            }
        }
    }

    private void installHierarchyListener() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (parent != MultiRowsRadioGroup.this) {
                    return;
                }
                if (child instanceof ViewGroup) {
                    // Only ViewGroup children are handled, and only the buttons already inside the
                    // row at the moment it is attached get wired.
                    ArrayList<RadioButton> rbs = collectRadioButtons((ViewGroup)child);
                    for (final RadioButton rb : rbs) {
                        int id = rb.getId();
                        if (id == View.NO_ID) {
                            // A button with no id gets a generated one, since check(id) identifies
                            // buttons by id.
                            id = View.generateViewId();
                            rb.setId(id);
                        }
                        if (rb.isChecked()) {
                            // A button already checked in the layout becomes the group's
                            // selection; if several are checked, each later one replaces the
                            // earlier.
                            check(id);
                        }
                        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                                if (isChecked) {
                                    // The listener is detached while check runs, so the state
                                    // change that super.check makes on this same button does not
                                    // call back into it; it is reattached afterwards. Unchecks
                                    // (isChecked false) are ignored, since the group itself
                                    // unchecks the previous button.
                                    rb.setOnCheckedChangeListener(null);
                                    check(v.getId());
                                    rb.setOnCheckedChangeListener(this);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (parent != MultiRowsRadioGroup.this) {
                    return;
                }
                if (child instanceof ViewGroup) {
                    ArrayList<RadioButton> rbs = collectRadioButtons((ViewGroup)child);
                    for (final RadioButton rb : rbs) {
                        // With the listeners cleared, removed buttons can no longer change this
                        // group's selection.
                        rb.setOnCheckedChangeListener(null);
                    }
                }
            }
        });
    }

    @Override
    public void check(int id) {
        // Nested calls return at once; a button listener firing during super.check would otherwise
        // call check again.
        if (checking) {
            return;
        }
        checking = true;
        super.check(id);
        checking = false;
    }
}
