/*
 * Mutable description of one entry: whether it shows plain text, a background value, its text, and
 * whether it needs a switch. The constructor sets all four values, and each has its own getter and
 * setter.
 */
package com.valtalix.mz.ui.model;

public class SAFModel {

    private boolean isPlainTextView;
    /**
     * Exposed as getBackgroundType and setBackgroundType; the int is stored unchanged, and its
     * meaning comes from the caller.
     */
    private int mBackground;
    private String mText;
    private boolean isSwitchNeeded;

    public SAFModel(boolean isPlainTextView, int mBackground, String mText, boolean isSwitchNeeded) {
        this.isPlainTextView = isPlainTextView;
        this.mBackground = mBackground;
        this.mText = mText;
        this.isSwitchNeeded=isSwitchNeeded;
    }


    public boolean isPlainTextView() {
        return isPlainTextView;
    }

    public void setPlainTextView(boolean plainTextView) {
        isPlainTextView = plainTextView;
    }

    public int getBackgroundType() {
        return mBackground;
    }

    public void setBackgroundType(int backgroundType) {
        this.mBackground = backgroundType;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public boolean isSwitchNeeded() {
        return isSwitchNeeded;
    }

    public void setSwitchNeeded(boolean switchNeeded) {
        isSwitchNeeded = switchNeeded;
    }
}
