/*
 * Wraps a Toast whose view is inflated from a custom layout, showing its text in that layout's
 * TextView. The toast is always centred and shifted by the given offsets. makeText sets the text,
 * duration and offsets but does not show the toast, so show must be called afterwards. The static
 * show(Context, int) does all of this for a string resource in one step.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hisenseboardapidemo.R;

public class CustomToast {
    //UI控件
    TextView tvToastText;
    Toast toast;

    //辅助变量
    Context context;

    //常量
    public static final int LENGTH_SHORT = 0;
    /**
     * The values 0 and 1 match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, which setDuration passes
     * straight to the Toast.
     */
    public static final int LENGTH_LONG = 1;

    /**
     * 构造函数
     *
     * @param context
     */
    public CustomToast(Context context) {
        this.context = context;
        // Each instance creates its own Toast and reuses it for every call to show on that
        // instance.
        toast = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_toast, null);

        tvToastText = (TextView) v.findViewById(R.id.toast_text);

        toast.setView(v);
    }

    /**
     * 设置显示的时间
     */
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    /**
     * 设置显示的文字
     */
    public void setText(CharSequence sequence) {
        tvToastText.setText(sequence);
    }

    /**
     * 设置偏移量
     *
     * @param wOffset 横向偏移量
     * @param hOffset 纵向偏移量
     */
    public void setGravity(int wOffset, int hOffset) {
        // Gravity is always CENTER. The offsets shift the toast away from the screen centre, in
        // pixels.
        toast.setGravity(Gravity.CENTER, wOffset, hOffset);
    }

    /**
     * @param context
     * @param text
     * @param duration
     * @param wOffset  横向偏移量
     * @param hOffset
     * @return
     */
    public static CustomToast makeText(Context context, CharSequence text,
                                       int duration, int wOffset, int hOffset) {
        CustomToast result = new CustomToast(context);

        result.setText(text);
        result.setDuration(duration);
        result.setGravity(wOffset, hOffset);

        return result;
    }

    /**
     * 显示Custom Toast
     */
    public void show() {
        toast.show();
    }

    /**
     * 显示一个普通Toast
     * @param context
     * @param stringId
     */
    public static void show(Context context,int stringId) {
        // Uses a short duration and no offset, so the text appears at the screen centre.
        CustomToast.makeText(context,context.getResources().getText(stringId),CustomToast.LENGTH_SHORT,0,0).show();
    }


}
