/*
 * A numeric keypad built as a FocusKeepRecyclerView. It uses a four-column FocusGridLayoutManager
 * over a fixed set of twelve keys and creates its KeyBoardAdapter in the constructor. Callers
 * register for key clicks through setInputCallback, which forwards to that adapter.
 */
package com.zalmevik.tv.videoconference.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.widget.recycler.FocusGridLayoutManager;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;

public class KeyboardGridView extends FocusKeepRecyclerView {

    KeyBoardAdapter mKeyboardAdapter;

    /**
     * With four spans the twelve entries fill three rows: 1 2 3 DELETE, then 4 5 6 CLEAR, then 7 8
     * 9 0.
     */
    private KeyData[] BOARDS = new KeyData[]{
            new KeyData("1"), new KeyData("2"), new KeyData("3"), new KeyData(KeyType.DELETE,"", R.drawable.key_del, R.drawable.key_del_focus),
            new KeyData("4"), new KeyData("5"), new KeyData("6"),
            new KeyData(KeyType.CLEAR,"清空"),
            new KeyData("7"), new KeyData("8"), new KeyData("9"),
            new KeyData("0") };

    public KeyboardGridView(Context context) {
        this(context,null);
    }

    public KeyboardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets a key draw beyond the grid's bounds and padding instead of being cut off at the
        // edge.
        setClipChildren(false);
        setClipToPadding(false);

        FocusGridLayoutManager layoutManager = new FocusGridLayoutManager(getContext(),4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
        // The adapter is created here rather than lazily, so setInputCallback always has an
        // adapter to delegate to.
        mKeyboardAdapter = new KeyBoardAdapter(getContext(),BOARDS);
        setAdapter(mKeyboardAdapter);
    }

    /**
     * Must be called before any key is clicked, because the adapter's click listener invokes the
     * callback directly.
     */
    public void setInputCallback(KeyBoardAdapter.InputCallBack callback) {
        mKeyboardAdapter.setInputCallback(callback);
    }
}
