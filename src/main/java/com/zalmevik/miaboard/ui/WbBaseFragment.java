/*
 * Declares the operations a whiteboard fragment must support, such as folding, closing, clearing,
 * refreshing buttons and names, blocking touch and small-window mode, so callers can drive any
 * subclass through this one type. Two hooks, setEditName and setParentLayoutSize, do nothing by
 * default, so subclasses override them only when they need them.
 */
package com.zalmevik.miaboard.ui;

import androidx.fragment.app.Fragment;

import com.zalmevik.miaboard.event.MBTranslationEvent;

public abstract class WbBaseFragment extends Fragment {

    /**
     * The animator and isTl flags are passed straight to the subclass, which decides what they
     * mean.
     */
    public abstract void fold(boolean animator, boolean isTl);

    public abstract void close(boolean isTl);

    /**
     * Does nothing by default; subclasses that allow name editing override it.
     */
    public void setEditName(boolean editAble) {
    }

    public abstract void clearScreen(boolean hasCloseBtn);

    public abstract void refreshCloseTv(boolean starter);

    public abstract void refreshMediaButtonStatus(boolean isAllRead, boolean isStarter);

    public abstract void forbidTouch(boolean isForbid);

    public abstract void refreshCommentEdit(boolean right, boolean local);

    public abstract void updateName(boolean local, String name);

    public abstract void setStarterName(String starterName);

    public abstract boolean isFold();

    public abstract void refreshCurrentPage();

    public abstract void updateToSmallWindow(boolean is);

    public abstract void setFoldTranslation(MBTranslationEvent translationEvent);

    /**
     * 使用父布局的宽高作为尺寸
     * @param width
     * @param height
     */
    public void setParentLayoutSize(int width, int height) {
        // empty
    }
}
