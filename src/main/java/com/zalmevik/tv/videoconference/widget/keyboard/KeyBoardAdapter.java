/*
 * Binds an array of KeyData to inflated key views in a RecyclerView. Each bound view shows the
 * key's text, and DELETE keys also show an icon that can swap drawables as focus moves. A click
 * hands the bound KeyData to the InputCallBack registered through setInputCallback.
 */
package com.zalmevik.tv.videoconference.widget.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.FocusRelativeButton;

public class KeyBoardAdapter extends RecyclerView.Adapter<KeyBoardAdapter.Holder> {

    private static final String TAG = "KeyBoardAdapter";

    private Context mContext;
    /**
     * May be null, in which case getItemCount reports zero and nothing is bound.
     */
    private KeyData[] mKeys;
    /**
     * Read when a key is clicked, not when it is bound, so it can be set after the adapter is
     * attached; it must be set before the first click.
     */
    private InputCallBack mInputCallback;


    /**
     * Receives the KeyData of whichever key was clicked.
     */
    public interface InputCallBack {
        void callBack(KeyData key);
    }

    public KeyBoardAdapter(Context context, KeyData[] datas) {
        this.mContext = context;
        mKeys = datas;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the item layout's params resolve against it, but attachToRoot is
        // false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.my_key_item_new, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        KeyData keyData = mKeys[position];
        holder.text.setText(keyData.text);
        // Holders are recycled, so the icon is hidden first; otherwise a holder that last showed
        // DELETE would keep its icon when rebound to a digit.
        holder.delImg.setVisibility(View.GONE);
        if (keyData.type == KeyType.DELETE) {
            // The DELETE key's resId becomes the icon background, for example key_del from the
            // board in KeyboardGridView.
            holder.delImg.setBackgroundResource(keyData.resId);
            holder.delImg.setVisibility(View.VISIBLE);
        }

        // The theme is read once per bind and captured by the focus listener below.
        final boolean bGrayTheme = TvUtil.useLaserGrayTheme();
        // Re-set on every bind so the lambda captures this position's keyData. Under isXZTW the
        // focused icon is the red drawable; otherwise the icon swaps only when the gray theme is
        // off, so under that theme it keeps the drawable set at bind time.
        holder.focusLayout.setOnFocusChangeListener((view, hasFocus) -> {
            holder.focusLayout.setSelected(hasFocus);

            if (keyData.type == KeyType.DELETE){
                if(TvUtil.isXZTW()){
                    holder.delImg.setBackgroundResource(hasFocus ? R.drawable.key_del_focus_red : R.drawable.key_del);
                }else{
                    if(!bGrayTheme) {
                        holder.delImg.setBackgroundResource(hasFocus ? R.drawable.key_del_focus : R.drawable.key_del);
                    }
                }
            }
        });
        // Passes the captured keyData, so recycled holders report the key they are currently bound
        // to.
        holder.focusLayout.setOnClickListener(view -> {
            mInputCallback.callBack(keyData);
        });
    }

    @Override
    public int getItemCount() {
        return mKeys != null ? mKeys.length : 0;
    }

    public void setInputCallback(InputCallBack callback) {
        this.mInputCallback = callback;
    }


    /**
     * Looks up the three child views once per inflated item so binding avoids repeated
     * findViewById calls.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        TextView text;
        TextView delImg;
        FocusRelativeButton focusLayout;
        public Holder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.content_text);
            delImg = itemView.findViewById(R.id.del_img);
            focusLayout = itemView.findViewById(R.id.focus_layout);
        }
    }
}
