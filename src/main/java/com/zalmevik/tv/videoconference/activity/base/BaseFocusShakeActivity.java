/*
 * Intercepts layout inflation for this activity and its subclasses. The element whose id is
 * android.R.id.content is swapped for a focus-shake container class, chosen by
 * BaseUtil.isRk3588(). Each view is built by reflection through a cached two-argument constructor,
 * and views are tagged with their edge-shake settings from XML. If reflective creation throws
 * anything, the default inflater is used instead.
 */
package com.zalmevik.tv.videoconference.activity.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public abstract class BaseFocusShakeActivity extends FragmentActivity {

    private static final String TAG = "BaseFocusShakeActivity";
    /**
     * Index order matters: getResourceId(0), getBoolean(1) and getResourceId(2) below read these
     * positions.
     */
    private static final int[] sAttrsArray = new int[]{
            android.R.attr.id, // 0, hack内置root节点才进行替换;
            R.attr.edge_shake_enable, //  1
            R.attr.edge_shake_inner_view, // 2
    };
    /**
     * A static cache shared by all instances, keyed by the tag name as written, before any prefix
     * is added; it is filled on first use of each name.
     */
    private static final HashMap<String, Constructor<? extends View>> sConstructorMap =
            new HashMap<>();
    private static final Class<?>[] mConstructorSignature = new Class[]{
            Context.class, AttributeSet.class};

    /**
     * One argument array per activity, reused on every call.
     */
    private Object[] mArgs = new Object[2];

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        try {
            boolean shakeEnable;
            int innerViewId;
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, sAttrsArray);
                int fid = a.getResourceId(0, -1);
                // Only the element whose id is the content root has its class name replaced; other
                // views keep their tag name.
                if (fid == android.R.id.content) {
                    if (BaseUtil.isRk3588()) {
                        name = "com.zalmevik.tv.videoconference.widget.FocusShakeLinearLayout";
                    } else {
                        name = "com.zalmevik.tv.videoconference.widget.FocusShakeFrameLayout";
                    }
                }
                // Without XML attributes, shake defaults to enabled and the inner view id to -1,
                // meaning none.
                shakeEnable = a.getBoolean(1, true);
                innerViewId = a.getResourceId(2, -1);
                a.recycle();
            } else {
                shakeEnable = true;
                innerViewId = -1;
            }

            String prefix = "";
            // A bare tag name gets a package prefix: "TextView" becomes "android.widget.TextView",
            // and "SurfaceView" becomes "android.view.SurfaceView". ViewStub goes to the default
            // inflater.
            if (-1 == name.indexOf('.')) {
                if ("ViewStub".equals(name)) {
                    return super.onCreateView(name, context, attrs);
                }
                //例如LinearLayout也会进入该分支
                if ("View".equals(name) || "TextureView".equals(name) || "SurfaceView".equals(name)) {
                    //特殊View
                    prefix = "android.view.";
                } else {
                    prefix = "android.widget.";
                }
            }

            Constructor<? extends View> constructor = sConstructorMap.get(name);
            if (constructor == null) {
                Class<? extends View> clazz = getClassLoader().loadClass(prefix + name).asSubclass(View.class);
                constructor = clazz.getConstructor(mConstructorSignature);
                constructor.setAccessible(true);
                sConstructorMap.put(name, constructor);
            }
            Object[] args = mArgs;
            args[0] = context;
            args[1] = attrs;
            final View view = constructor.newInstance(args);
            // Tags are set only when shake is enabled, so views with shake disabled carry no shake
            // tag at all.
            if (shakeEnable) {
                view.setTag(R.id.tag_edge_shake_enable, shakeEnable);
                if (innerViewId != -1) {
                    view.setTag(R.id.tag_edge_shake_inner_view, innerViewId);
                }
            }
            return view;
        } catch (Exception e) {
            LogUtil.li(TAG, "onCreateView e:", e);
        }
        return super.onCreateView(name, context, attrs);
    }
}
