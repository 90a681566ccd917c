package com.ju.widget.sdk.base;

/**
 * The title is fixed at construction. The showing, jump and log payloads are untyped and left for
 * subclasses to set.
 */
public abstract class WidgetData {
    /**
     * title to show on UI.
     */
    protected final String mTitle;

    /**
     * the showing data
     */
    protected Object mShowing;

    /**
     * param of the jump action
     */
    protected Object mJump;

    /**
     * log data of the widget
     */
    protected Object mLog;

    public WidgetData(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

}
