/*
 * Callbacks the board raises toward the host UI: save progress, login and room events, loading,
 * clearing, selection, text editing, page display and slide steps. Every method has a default
 * body, so a host overrides only what it needs.
 */
package com.prilalio.doodle.api;

import android.graphics.Bitmap;

import androidx.annotation.MainThread;

import com.prilalio.doodle.bean.vector.BoardSelect;
import com.prilalio.doodle.view.DoodleSelectableItemBase;
import com.prilalio.doodle.view.DoodleText;

/**
 * On the interface itself, the annotation marks every callback for main-thread use.
 */
@MainThread
public interface IPrilaLioUI {
    /**
     * save dialog ui
     */
    default boolean onSaveImage(int progress, Bitmap bitmap) {
        // Returns false unless a host overrides it.
        return false;
    }

    default void onSaveImageFinished() {

    }

    default void onWsError(String errMsg) {
    }

    default void updateFiles() {

    }


    default void onLogin() {
    }

    default void onRelease() {
    }

    default void onJoinTim(boolean success) {
    }

    default void onJoinRoom(boolean success) {
    }

    default void onLeaveRoom() {
    }

    /**
     * base ui
     */
    default void onLoading(final boolean loading) {
    }

    default void onClearBoard(String bdid, int pageIndex) {
    }

    default boolean onTouchDownBoard() {
        // Returns false unless a host overrides it.
        return false;
    }

    default void onInForbidArea() {
    }

    /**
     * receive messages
     */
    default void onNetDisconnect(boolean closed) {
    }

    default void onRemoteSelect(DoodleSelectableItemBase selectableItem) {
    }

    default void onSelectionTaken(BoardSelect boardSelect) {
    }

    default void onEditText(DoodleText item) {
    }

    default void onShowPage(int pid, final PrilaLioPage board, boolean reset) {
    }

    default void onPageChanged(int pid, int count) {
    }

    default void onRemoveVector(String vectorId) {
    }

    default void onDynamicPptShow(boolean show) {
    }

    default void onActMove(int stpInc, int stpCnt) {
    }

    default void onReceiveMove(int stpInc, int stpCnt) {
    }
}
