/*
 * Declares how callers start and close a board and obtain board fragments, passing a context, a
 * uid or session token, several visibility flags and a text.
 */
package com.zalmevik.conference.board;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface IWhiteBoard {
    void startBoard(Context context, String uid, boolean visibility1, boolean visibility2, boolean visibility3);

    void closeBoard();

    Fragment startMiaFragment(Context context, String sessionToken, boolean visibility1, boolean visibility2
            ,boolean visibility3,boolean visibility4,String text);

    Fragment startBoardFragment(Context context, String sessionToken, boolean visibility1, boolean visibility2
            ,boolean visibility3,String text);
}
