/*
 * Binds a list of NoteMenuItem entries to icon cells and reports touches on those icons. getView
 * inflates or reuses a cell, marks the cell at mPosition as selected, and draws either a tinted
 * color swatch or a resource icon. One shared touch listener dims the pressed icon and counts
 * pressed touches across all cells. It calls the registered ItemOnTouchListener only when that
 * count is back at zero.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalmevik.hisenseboardapidemo.R;

import java.util.ArrayList;

public class NoteMenuAdapter extends BaseAdapter {
    private static final String TAG = "NoteMenuAdapter";
    private static final int DEFAULT_SIZE = 9;
    /**
     * Held by reference, so changes to the caller's list show up after the adapter is notified.
     */
    public ArrayList<NoteMenuItem> mNoteMenuItems;
    private Context mContext;
    private int mTouchNum = 0;
    /**
     * Index of the selected cell; it starts at 0, so the first cell is marked before setPosition
     * is called.
     */
    private int mPosition=0;

    public NoteMenuAdapter(Context context, ArrayList<NoteMenuItem> list) {
        this.mNoteMenuItems = list;
        this.mContext = context;
    }

    public int getCount() {
        return mNoteMenuItems.size();
    }

    public NoteMenuItem getItem(int i) {
        return mNoteMenuItems.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Only the stored index changes; cells are redrawn with the new selection only when getView
     * runs again.
     */
    public void setPosition(int position) {
        mPosition = position;
    }
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.note_menu_item_layout, viewGroup, false);
            holder.mIcon = (ImageView) view.findViewById(R.id.apps_icon);
            holder.mImageView = (ImageView) view.findViewById(R.id.apps_icon_img);
            holder.mCustomImg = (ImageView) view.findViewById(R.id.custom_icon_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The selected cell gets the pen_color_stroke4 background and every other cell gets
        // pen_color_stroke3, so a reused view never keeps an old highlight.
        boolean visibility = mPosition==i?true:false;
        holder.mImageView.setBackgroundResource(visibility ? R.drawable.pen_color_stroke4 : R.drawable.pen_color_stroke3);

        final NoteMenuItem item = mNoteMenuItems.get(i);
        // An icon id of -1 means the item is shown as a color swatch rather than a drawable
        // resource.
        if(item.getItemsIcon() == -1){
            holder.setColor(item.getColor());
        }else{
            holder.setResource(item.getItemsIcon());
        }

        // The position is stored on the icon so the shared listener can look up the item; it is
        // rewritten on each bind because recycled views move between positions.
        holder.mIcon.setTag(Integer.valueOf(i));
        holder.mIcon.setOnTouchListener(onTouchListener);
        return view;
    }

    /**
     * One listener instance serves every cell, so mTouchNum counts presses across all icons.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ImageView imageView = (ImageView) view;
            if (imageView != null) {
                int action = motionEvent.getActionMasked();

                // Dim the icon while pressed, restore it on release
                if (action == MotionEvent.ACTION_DOWN) {
                    if (imageView.getDrawable() instanceof ColorDrawable) {
                        // drawable not changed from color, only modify alpha
                        imageView.setImageAlpha(76); // 30%
                    } else if (getItem((Integer) imageView.getTag()).getItemsIcon() != -1) {
                        // resource icon: darken it with a filter that the release clears
                        imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (imageView.getDrawable() instanceof ColorDrawable) {
                        // drawable not changed from color, only modify alpha
                        imageView.setImageAlpha(255);
                    } else {
                        imageView.setColorFilter(null);
                    }
                }
                // Example: DOWN raises the count from 0 to 1, so the listener is not told; UP
                // lowers it to 0 and the listener gets UP. MOVE leaves the count unchanged.
                if (action == MotionEvent.ACTION_DOWN) {
                    mTouchNum++;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchNum--;
                }
                // Clamps the count so an unmatched UP or CANCEL cannot push it below zero.
                if (mTouchNum < 0) {
                    mTouchNum = 0;
                }

                Log.i(TAG, "onTouch, num" + mTouchNum + ", listener:" + mItemOnTouchListener + ", action:" + action);
                // CANCEL is never forwarded, so a cancelled press only restores the icon's look.
                if (mItemOnTouchListener != null && action!=MotionEvent.ACTION_CANCEL
                        && mTouchNum == 0) {
                    Log.i(TAG, "touchingTest");
                    mItemOnTouchListener.onItemTouchListener(
                            (Integer) imageView.getTag(), action, imageView);
                }
            }
            // Consuming every event keeps the later MOVE and UP events coming to this icon.
            return true;
        }
    };
    private  ItemOnTouchListener mItemOnTouchListener;

    /**
     * Restores the icon found under the given view to its unpressed look, undoing the dimming
     * applied on DOWN.
     */
    public void setClick(View view, int tag) {
        ImageView imageView = view.findViewById(R.id.apps_icon);
        if (imageView != null) {
            if (imageView.getDrawable() instanceof ColorDrawable) {
                imageView.setImageAlpha(255);
            } else {
                imageView.setColorFilter(null);
            }
        }
    }

    public void setItemOnTouchListener(ItemOnTouchListener mItemOnTouchListener) {
        this.mItemOnTouchListener = mItemOnTouchListener;
    }

    public interface ItemOnTouchListener {
        /**
         * Receives the item position, the masked action and the touched icon view.
         */
        void onItemTouchListener(int i, int action, View view);
    }

    public final class ViewHolder {
        public ImageView mIcon;
        public ImageView mImageView;
        public ImageView mCustomImg;

        public void setColor(int color) {
            mIcon.setImageResource(R.drawable.pen_color_3);
            // SRC_IN keeps the drawable's shape and replaces its color with the item color.
            mIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The custom image is shown only on color swatches and is hidden again in setResource.
            mCustomImg.setVisibility(View.VISIBLE);
        }

        public void setResource(int resource) {
            mIcon.setImageResource(resource);
            mCustomImg.setVisibility(View.GONE);
        }
    }
}
