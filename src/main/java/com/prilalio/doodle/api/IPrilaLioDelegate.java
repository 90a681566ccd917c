/*
 * Control surface for a board: opening it inside a parent view, picking tools and paint, paging,
 * adding pictures, stamps and text, undo and redo, edit permissions and sign-mode pages.
 * PrilaLioKit.create returns an implementation.
 */
package com.prilalio.doodle.api;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;

import com.prilalio.doodle.utils.EditType;
import com.prilalio.doodle.view.DoodleOnTouchGestureListener;
import com.prilalio.doodle.view.DoodleShape;
import com.prilalio.doodle.view.DoodleText;
import com.prilalio.doodle.view.PaintParams;

import java.util.List;

/**
 * Board control surface returned by PrilaLioKit.create. Every method is annotated to run on the
 * main thread.
 */
@MainThread
public interface IPrilaLioDelegate {
    /**
     * Result callback for the picture overload that takes an item id, carrying an error code and a
     * URL.
     */
    interface UploadListener {
        void onResult(int errorCode, String url);
    }

    void open(ViewGroup parent, String bid, String pid, long duration, boolean canDraw);

    void setPageCount(int boardIndex, int updatePageIndex);

    void setDefaultPaint(PaintParams params);

    void setPaintColor(@ColorInt int color);

    void setPaintColor(String color);

    void setPaintSize(int sizeValue);

    void setLaserTool();

    void setSelectTool();

    void setEraserTool();

    void setBrushTool(boolean isHandWriting);

    void setShapeTool(DoodleShape doodleShape);

    void setBoardColor(int boardIndex, int color);

    void close(boolean keepSetting);

    void refreshPageVectors(int pageIndex);

    // 更新偏移
    void updateFbOffset();

    // 切页
    boolean changePage(int pageIndex);

    void addPicture(Uri uri, String permission);

    /**
     * Unlike the permission overload, this one reports the outcome through the listener.
     */
    void addPicture(Uri uri, String itemId, UploadListener listener);

    void addStamp(String key);

    void addText(String text, int x, int y);

    void editText(DoodleText item);

    boolean pageCreated(int pageIndex);

    void saveAllBoard();

    boolean undo();

    boolean redo();

    void clearPage(@EditType int editType);

    void setCanDraw(boolean accept);

    void setCanEdit(boolean canDraw, boolean canEdit);

    void addBoardFiles(List<String> links, String attachIdArray);

    PrilaLioPage getBoard(int boardIndex);

    void onSignSuccess();

    void changeSignPage(boolean isPartyA);

    void setTapInterceptListener(DoodleOnTouchGestureListener.TapInterceptListener listener);

    /**
     * stpInc takes a PrilaLioKit.PptMove value: PRE_MOVE (1) or NEXT_MOVE (2).
     */
    void pptMove(@PrilaLioKit.PptMove int stpInc);

    int getBoardListSize();

    boolean opening();
}
