package com.valtalix.mz.ui.adapter.timelineview;

/**
 * A section that is always loaded: a header (when given) over its file rows, whose layout the
 * adapter picks from the view type.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(int itemResourceId) {
        super();
    }

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId);
    }
}
