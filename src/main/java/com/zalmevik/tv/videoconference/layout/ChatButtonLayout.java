/*
 * Builds and drives a horizontal bar of meeting control buttons, each inflated on demand from one
 * shared layout and cached by its type string. showButton picks a button order from the
 * orientation and mode, and refreshButtonLayout attaches those buttons, while the other setters
 * change icons, labels, visibility and badges on the cached views. The type string is stored as
 * the icon's tag, so the shared click, key and focus listeners can tell buttons apart. Tip bubbles
 * are placed in the parent RelativeLayout and lined up above a button's icon after layout. Clicks
 * go to a ClickListener, with mic and camera clicks debounced.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringDef;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.KeyEventHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.SocialChatButton;

import java.util.ArrayList;
import java.util.Arrays;

public class ChatButtonLayout extends LinearLayout {

    public static final String TAG = ChatButtonLayout.class.getSimpleName();

    public static final String SP_VR_LAYOUT = "show_vr_layout";

    /**
     * Window in milliseconds within which a second mic or camera click is dropped.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Static, so the debounce timestamps are shared by every instance of this layout, not kept per
     * bar.
     */
    private static long lastClickCameraTime = 0;
    private static long lastClickMicTime = 0;

    /**
     * Button types in display order, built lazily by showButton; methods that read it, such as
     * refreshButtonLayout and withinControlButton, need showButton to have run first.
     */
    private ArrayList<String> mButtonList;
    /**
     * Boxed so it can be null before the first showButton; it records the orientation that
     * mButtonList was built for.
     */
    private Boolean mPortrait;
    private boolean mShowHand;
    private ClickListener mClickListener;
    /**
     * Cache of inflated button rows keyed by type; loadButton fills it and returns the same view
     * for a type every time.
     */
    private final ArrayMap<String, View> mButtons = new ArrayMap<>();
    /**
     * Tip bubbles keyed by button type, created by showTip and reused on later calls.
     */
    private final ArrayMap<String, TextView> mBubbles = new ArrayMap<>();
    /**
     * One helper shared by all buttons' key events, so whatever state it keeps is shared across
     * the MIC, MEMBER, CAMERA and EXIT buttons.
     */
    private final KeyEventHelper mKeyHelper = new KeyEventHelper(true);

    /**
     * Full order used when neither customer-service mode nor TvUtil.isXZTW applies; CHAT,
     * SWITCH_VR and SIGN_IN are in none of the three orders, so refreshButtonLayout never adds
     * them.
     */
    public static final String[] ORDER_DEFAULT = {Type.MIC, Type.CAMERA, Type.INVITE, Type.MEMBER,
            Type.EXIT, Type.SHARE_SCREEN, Type.MEETING_MANAGE, Type.SWITCH_LAYOUT, Type.DUAL_SCREEN_MODE, Type.SETTING, Type.SERVICE};

    public static final String[] ORDER_PARTY = {Type.MIC, Type.CAMERA, Type.INVITE, Type.EXIT,
            Type.MEMBER, Type.MEETING_MANAGE, Type.SWITCH_LAYOUT, Type.SETTING};

    public static final String[] ORDER_CUSTOMER_SERVICE = {Type.MIC, Type.CAMERA, Type.EXIT, Type.INVITE, Type.SHARE_SCREEN};

    /**
     * Last icon that gained focus; it is set in the focus listener and never cleared on focus
     * loss.
     */
    private View mFocusV;

    public ChatButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatButtonLayout(Context context) {
        this(context, null);
    }

    public ChatButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The search is limited to this layout; when nothing is found the focused view is
        // returned, so a focus search from inside the bar never hands focus to a view outside it.
        View focus = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        if (focus != null) {
            return focus;
        }
        return focused;
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Chooses and attaches the button set, then applies the dual-screen and VR visibility flags;
     * isVR hides SWITCH_LAYOUT and supportDualScreen shows DUAL_SCREEN_MODE, while supportSwitchVR
     * is only logged.
     */
    public void showButton(boolean supportDualScreen, boolean isVR, boolean supportSwitchVR, boolean fromCustomerService) {
        LogUtil.i(TAG, "showButton dual:", supportDualScreen, ", vr:", isVR, ", switchVr:", supportSwitchVR, ", customerService:", fromCustomerService);
        final boolean portrait = TvUtil.isPortrait();
        // The null check comes first so the null mPortrait is never unboxed. The order is rebuilt
        // only on the first call or after an orientation change, so a later call with a different
        // fromCustomerService keeps the earlier order.
        if (mButtonList == null || (mPortrait != portrait)) {
            mPortrait = portrait;
            String[] orders = fromCustomerService ? ORDER_CUSTOMER_SERVICE : TvUtil.isXZTW() ? ORDER_PARTY : ORDER_DEFAULT;
            mButtonList = new ArrayList<>(Arrays.asList(orders));
        }
        // loadButton inflates these views even when their type is not in the chosen order, for
        // example DUAL_SCREEN_MODE in the customer-service order; such views are cached but
        // refreshButtonLayout does not attach them.
        loadButton(Type.SWITCH_LAYOUT).setVisibility(isVR ? GONE : VISIBLE);
        loadButton(Type.DUAL_SCREEN_MODE).setVisibility(supportDualScreen ? VISIBLE : GONE);
        LogUtil.i(TAG, "showButton init order:", mButtonList);
        refreshButtonLayout();
        // Re-anchors the MIC tip, if one exists, because changed visibilities can shift the mic
        // icon's position.
        refreshTipLayout(Type.MIC);
    }

    /**
     * Appends each listed button that has no parent yet, in list order. Buttons already attached
     * are neither moved nor removed, so a rebuilt order does not reorder views added earlier.
     */
    public void refreshButtonLayout() {
        final int size = mButtonList.size();
        for (int i = 0; i < size; i++) {
            final String type = mButtonList.get(i);
            final View view = loadButton(type);
            if (view.getParent() == null) {
                addView(view);
            }
        }
    }

    public void showSingleButton(@Type String type, boolean show) {
        LogUtil.i(TAG, "showSingleButton, type:", type, ", show:", show);
        final View button = loadButton(type);
        button.setVisibility(show ? VISIBLE : GONE);
        // The inner icon is toggled too, so showing the row again also restores its icon.
        button.findViewById(R.id.iv_button).setVisibility(show ? VISIBLE : GONE);
        refreshTipLayout(Type.MIC);
    }

    /**
     * Shows or hides a whole button row; under TvUtil.isXZTW a CHAT request is ignored and the
     * chat row is not even created.
     */
    public void setButtonAvailable(@Type String type, boolean availbale) {
        LogUtil.i(TAG, "setButtonAvailable, type:", type, ", available:", availbale);
        if (TvUtil.isXZTW() && TextUtils.equals(Type.CHAT, type)) {
            return;
        }
        final View view = loadButton(type);
        view.setVisibility(availbale ? VISIBLE : GONE);
        refreshTipLayout(Type.MIC);
    }

    public void setRedDotShowOrHide(boolean isShow) {
        // Calling this creates the CHAT row through loadButton if it does not exist yet.
        final View chatView = loadButton(Type.CHAT);
        final View unreadView = chatView.findViewById(R.id.view_unread);
        unreadView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showHand(boolean show) {
        mShowHand = show;
        View linear = loadButton(Type.MEMBER);
        // INVISIBLE rather than GONE keeps the hand icon's space, so the member button's size does
        // not change when the hand toggles.
        linear.findViewById(R.id.img_hand).setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Creates or reuses the bubble for a type and returns it. A non-empty tip is attached to the
     * parent and shown. A null or empty tip only hides an existing bubble.
     */
    public View showTip(@Type String type, String tip) {
        LogUtil.i(TAG, "showTip, type:", type, ", tip:", tip);
        TextView bubble = mBubbles.get(type);
        // The parent must be a RelativeLayout; inflating with it as root gives the bubble
        // RelativeLayout.LayoutParams, which setTipLayoutParams casts to.
        RelativeLayout parent = (RelativeLayout) getParent();
        if (bubble == null) {
            bubble = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.meeting_btn_tip, parent, false);
            mBubbles.put(type, bubble);
        }
        if (!TextUtils.isEmpty(tip)) {
            bubble.setText(tip);
            // A hidden bubble becomes INVISIBLE so it takes part in layout and gets a measured
            // width before it is shown.
            if (bubble.getVisibility() == GONE) {
                bubble.setVisibility(INVISIBLE);
            }
            // The bubble may still be attached from an earlier call, and addView rejects a child
            // that already has a parent, so it is detached first.
            removeView(bubble);
            ViewUtil.removeParent(bubble);
            parent.addView(bubble);
            final TextView finalBubble = bubble;
            // After 100 ms the bubble has been measured, so it can be centred on its width; only
            // then is an INVISIBLE bubble made visible, which avoids a frame at the wrong place.
            postDelayed(() -> {
                setTipLayoutParams(type, finalBubble);
                if (finalBubble.getVisibility() == INVISIBLE) {
                    finalBubble.setVisibility(VISIBLE);
                }
            }, 100);
        } else {
            bubble.setVisibility(GONE);
        }
        return bubble;
    }

    /**
     * Centres the bubble over the button's icon and sets its bottom margin from the screen bottom.
     * Example: icon from x=400 to x=480 gives leftCenter 440; a 200 px wide bubble gets leftMargin
     * 340. With screen height 1080 and icon top 960 the margin is px_12 + 120, so when the parent
     * reaches the screen bottom the bubble ends px_12 above the icon.
     */
    private void setTipLayoutParams(@Type String type, TextView bubble) {
        View view = loadButton(type);
        int bubbleWidth = bubble.getMeasuredWidth();
        Rect micRect = new Rect();
        view.findViewById(R.id.iv_button).getGlobalVisibleRect(micRect);
        int leftCenter = (micRect.left + micRect.right) / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = leftCenter - bubbleWidth / 2;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.px_12) + ViewUtil.getScreenSize().y - micRect.top;
        bubble.setLayoutParams(lp);
        LogUtil.i(TAG, "setTipLayoutParams measure bubble, width:", bubble.getMeasuredWidth(), ", leftCenter:", leftCenter);
    }

    /**
     * Re-anchors an existing bubble after the next layout pass through post; it does nothing when
     * no bubble was created for the type.
     */
    public void refreshTipLayout(@Type String type) {
        LogUtil.i(TAG, "refreshTipLayout ");
        TextView bubble = mBubbles.get(type);
        if (bubble != null) {
            post(() -> setTipLayoutParams(type, bubble));
        }
    }

    public boolean showingHand() {
        return mShowHand;
    }

    public void setButtonSwitch(@Type String type, boolean on){
        setButtonSwitch(type,on,true);
    }

    /**
     * Swaps icon pairs for MIC, CAMERA and SHARE_SCREEN only; other types are left unchanged. For
     * MIC, enabled=false picks the disabled icons whatever on is. For CAMERA and SHARE_SCREEN,
     * enabled is ignored.
     */
    public void setButtonSwitch(@Type String type, boolean on, boolean enabled) {
        LogUtil.i(TAG, "setButtonAvailable, type:", type, ", open:", on);
        final View buttonLayout = loadButton(type);
        final SocialChatButton button = buttonLayout.findViewById(R.id.iv_button);
        final TextView text = buttonLayout.findViewById(R.id.tv_button);
        // Each branch picks the laser-gray (_lg) pair of drawables when TvUtil.useLaserGrayTheme
        // is set, and the plain pair otherwise.
        boolean laserGrayTheme = TvUtil.useLaserGrayTheme();
        if (Type.MIC.equals(type)) {
            if (!enabled) {
                if(laserGrayTheme){
                    button.replaceSrc(R.drawable.chat_btn_mic_disable_n_lg, R.drawable.chat_btn_mic_disable_f_lg);
                }else{
                    button.replaceSrc(R.drawable.chat_btn_mic_disable_n, R.drawable.chat_btn_mic_disable_f);
                }
            } else {
                if (on) {
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_mic_on_n_lg, R.drawable.chat_btn_mic_on_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_mic_on_n, R.drawable.chat_btn_mic_on_f);
                    }
                } else {
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_mic_off_n_lg, R.drawable.chat_btn_mic_off_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_mic_off_n, R.drawable.chat_btn_mic_off_f);
                    }
                }
            }
        } else if (Type.CAMERA.equals(type)) {
            if (on) {
                if(laserGrayTheme){
                    button.replaceSrc(R.drawable.chat_btn_camera_on_n_lg, R.drawable.chat_btn_camera_on_f_lg);
                }else {
                    button.replaceSrc(R.drawable.chat_btn_camera_on_n, R.drawable.chat_btn_camera_on_f);
                }
            } else {
                if(laserGrayTheme){
                    button.replaceSrc(R.drawable.chat_btn_camera_off_n_lg, R.drawable.chat_btn_camera_off_f_lg);
                }else {
                    button.replaceSrc(R.drawable.chat_btn_camera_off_n, R.drawable.chat_btn_camera_off_f);
                }
            }
        } else if (Type.SHARE_SCREEN.equals(type)) {
            if (on) {
                if(laserGrayTheme){
                    button.replaceSrc(R.drawable.chat_btn_share_screen_n_lg, R.drawable.chat_btn_share_screen_f_lg);
                }else {
                    button.replaceSrc(R.drawable.chat_btn_share_screen_n, R.drawable.chat_btn_share_screen_f);
                }
            } else {
                if(laserGrayTheme){
                    button.replaceSrc(R.drawable.chat_btn_share_off_n_lg, R.drawable.chat_btn_share_off_f_lg);
                }else {
                    button.replaceSrc(R.drawable.chat_btn_share_off_n, R.drawable.chat_btn_share_off_f);
                }
            }
        }
    }

    public void setButtonText(@Type String type, String textStr) {
        LogUtil.i(TAG, "setButtonText, type:", type, ", text:", textStr);
        final View buttonLayout = loadButton(type);
        final TextView text = buttonLayout.findViewById(R.id.tv_button);
        text.setText(textStr);
    }

    /**
     * Inflates a row on first use with this view as root, which gives it
     * LinearLayout.LayoutParams, then caches it by type. The type is stored as the icon's tag and
     * the shared listeners are set on the icon. An unlisted type, such as CLOUD_RECORD, reaches
     * the default case and gets listeners but no icon or label.
     */
    public View loadButton(@Type String type) {
        if (mButtons.get(type) == null) {
            View buttonLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_button, this, false);
            // Every row comes from the same layout, so each row gets its own generated id to keep
            // ids distinct within the bar.
            buttonLayout.setId(View.generateViewId());
            mButtons.put(type, buttonLayout);
            SocialChatButton button = buttonLayout.findViewById(R.id.iv_button);
            TextView text = buttonLayout.findViewById(R.id.tv_button);
            button.setTag(type);
            button.setOnFocusChangeListener(mFocusChangeListener);
            button.setOnClickListener(mOnClickListener);
            button.setOnKeyListener(mKeyListener);
            boolean laserGrayTheme = TvUtil.useLaserGrayTheme();
            switch (type) {
                case Type.MIC:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_mic_off_n_lg, R.drawable.chat_btn_mic_off_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_mic_off_n, R.drawable.chat_btn_mic_off_f);
                    }
                    text.setText(R.string.btn_mic);
                    break;
                case Type.CAMERA:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_camera_off_n_lg, R.drawable.chat_btn_camera_off_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_camera_off_n, R.drawable.chat_btn_camera_off_f);
                    }
                    text.setText(R.string.btn_camera);
                    break;
                case Type.MEMBER:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_member_n_lg, R.drawable.chat_btn_member_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_member_n, R.drawable.chat_btn_member_f);
                    }
                    text.setText(R.string.btn_member);

                    // The hand icon carries its own HAND tag and shares the click listener, so
                    // tapping it reports HAND to the ClickListener instead of MEMBER.
                    ImageView handImg = buttonLayout.findViewById(R.id.img_hand);
                    handImg.setTag(Type.HAND);
                    handImg.setOnClickListener(mOnClickListener);
                    break;
                case Type.EXIT:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_exit_n_lg, R.drawable.chat_btn_exit_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_exit_n, R.drawable.chat_btn_exit_f);
                    }
                    text.setText(R.string.btn_exit);
                    break;
                case Type.SHARE_SCREEN:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_share_screen_n_lg, R.drawable.chat_btn_share_screen_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_share_screen_n, R.drawable.chat_btn_share_screen_f);
                    }
                    text.setText(R.string.btn_share_screen);
                    break;
                case Type.CHAT:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_chat_n_lg, R.drawable.chat_btn_chat_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_chat_n, R.drawable.chat_btn_chat_f);
                    }
                    text.setText(R.string.btn_chat);
                    break;
                case Type.MEETING_MANAGE:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_manage_n_lg, R.drawable.chat_btn_manage_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_manage_n, R.drawable.chat_btn_manage_f);
                    }
                    text.setText(R.string.btn_meeting_manage);
                    break;
                case Type.SWITCH_LAYOUT:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_presenter_n_lg, R.drawable.chat_btn_presenter_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_presenter_n, R.drawable.chat_btn_presenter_f);
                    }
                    text.setText(R.string.btn_switch_layout);
                    break;
                case Type.DUAL_SCREEN_MODE:
                    // Uses one icon pair for both themes, unlike most other types.
                    button.replaceSrc(R.drawable.chat_btn_dual_screen_n, R.drawable.chat_btn_dual_screen_f);
                    text.setText(R.string.btn_dual_screen);
                    break;
                case Type.SETTING:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_setting_n_lg, R.drawable.chat_btn_setting_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_setting_n, R.drawable.chat_btn_setting_f);
                    }
                    text.setText(R.string.btn_setting);
                    break;
                case Type.SWITCH_VR:
                    // One icon for both themes: there is no laser-gray VR icon.
                    button.replaceSrc(R.drawable.chat_btn_vr_scene_n, R.drawable.chat_btn_vr_scene_f);
                    text.setText(R.string.btn_switch_vr);
                    break;
                case Type.SIGN_IN:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_sign_in_n_lg, R.drawable.chat_btn_sign_in_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_sign_in_n, R.drawable.chat_btn_sign_in_f);
                    }
                    text.setText(R.string.start_sign_in);
                    break;
                case Type.SERVICE:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_service_n_lg, R.drawable.chat_btn_service_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_service_n, R.drawable.chat_btn_service_f);
                    }
                    text.setText(R.string.service);
                    break;
                case Type.INVITE:
                    if(laserGrayTheme){
                        button.replaceSrc(R.drawable.chat_btn_invite_n_lg, R.drawable.chat_btn_invite_f_lg);
                    }else {
                        button.replaceSrc(R.drawable.chat_btn_invite_n, R.drawable.chat_btn_invite_f);
                    }
                    text.setText(R.string.btn_invite);
                    break;
                default:
                    break;
            }
        }
        return mButtons.get(type);
    }

    /**
     * Tests a screen point against the bar: the vertical bounds are the layout's global rect, the
     * horizontal bounds are the first button's left margin, mirrored from the screen width.
     * Example: width 1920 and margin 300 accept x strictly between 300 and 1620. Needs showButton
     * to have filled mButtonList.
     */
    public boolean withinControlButton(float x, float y) {
        final Rect rect = BaseUtil.getGlobalRect(this);
        final View firstButton = loadButton(mButtonList.get(0));
        if (firstButton != null) {
            rect.left = ((LinearLayout.LayoutParams) firstButton.getLayoutParams()).leftMargin;
            rect.right = getResources().getDisplayMetrics().widthPixels - rect.left;
            LogUtil.i(TAG, "withinControlButton, firstRect:", rect.left, ", rect:", rect);
        }
        LogUtil.i(TAG, "withinControlButton:", rect);
        if (rect.left < x && x < rect.right) {
            if (rect.top < y && y < rect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Focus always goes to the MEMBER row; mFocusV is only logged and is not restored.
     */
    public void resumeFocus() {
        LogUtil.i(TAG, "resumeFocus:", mFocusV);
        loadButton(Type.MEMBER).requestFocus();
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // ViewUtil gets the first chance at a move that found no target; the default handling runs
        // only if it declines.
        if (ViewUtil.dispatchUnhandledMove(focused, direction)) {
            return true;
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * v is the icon; its parent is the row, whose label follows focus through the selected state
     * and ViewUtil sizing.
     */
    private View.OnFocusChangeListener mFocusChangeListener = (v, hasFocus) -> {
        ViewUtil.setViewSize(v);
        ViewGroup button = (ViewGroup) v.getParent();
        TextView text = button.findViewById(R.id.tv_button);
        text.setSelected(hasFocus);
        ViewUtil.setViewSize(text, hasFocus);
        if (hasFocus) {
            mFocusV = v;
        }
    };

    private View.OnClickListener mOnClickListener = v -> {
        String type = (String) v.getTag();
        // The HAND icon does not take focus on click; every other tagged button is focused first,
        // even when the click is later debounced.
        if (!type.equals(Type.HAND)) {
            v.requestFocus();
        }
        // Mic and camera clicks have separate timers. Example: a mic click at t=5000 passes; one
        // at 5600 is dropped (600 < 1000) without moving the timer; one at 6100 passes (1100). The
        // first click passes because the timers start at 0.
        if (type.equals(Type.CAMERA) || type.equals(Type.MIC)) {
            long clickTime = System.currentTimeMillis();
            boolean isClick = clickTime - (type.equals(Type.CAMERA) ? lastClickCameraTime : lastClickMicTime) < MIN_CLICK_DELAY_TIME;
            if (isClick) {
                return;
            } else {
                if (type.equals(Type.CAMERA)) {
                    lastClickCameraTime = clickTime;
                } else {
                    lastClickMicTime = clickTime;
                }
            }
        }
        LogUtil.i(TAG, "onClick chat button type:", type);
        if (mClickListener != null) {
            mClickListener.onClick(type);
        }
    };

    /**
     * Always returns false, so the event still goes on to normal handling, click included. For
     * four types, when the shared mKeyHelper returns true for an event, a type-specific action
     * runs: toggling MeetingActivity.SHOW_ACTIVATE for MIC, and for MEMBER and CAMERA calling into
     * the running MeetingActivity, found through AppExitManager.
     */
    private View.OnKeyListener mKeyListener = (v, keyCode, event) -> {
        String type = (String) v.getTag();
        switch (type) {
            case Type.MIC:
                if (mKeyHelper.onKeyEvent(event)) {
                    MeetingActivity.SHOW_ACTIVATE = !MeetingActivity.SHOW_ACTIVATE;
                    ToastUtil.showTV("show activate:" + MeetingActivity.SHOW_ACTIVATE);
                }
                break;
            case Type.MEMBER:
                if (mKeyHelper.onKeyEvent(event)) {
                    // find can return null when no MeetingActivity is registered; the action is
                    // then skipped.
                    MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                    if (activity != null) {
                        activity.debugWindowLog();
                    }
                }
                break;
            case Type.CAMERA:
                if (mKeyHelper.onKeyEvent(event)) {
                    MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                    if (activity != null) {
                        activity.showResolution();
                        ToastUtil.showTV("show resolution:" + MeetingActivity.SHOW_RESOLUTION);

                    }
                }
                break;
            case Type.EXIT:
                if (mKeyHelper.onKeyEvent(event)) {
                    // Calls TvUtil.autoFeedback when the helper reports a match on the EXIT
                    // button.
                    TvUtil.autoFeedback();
                }
                break;
        }
        return false;
    };

    /**
     * Gets the type tag of the clicked view, including HAND from the member row, after debouncing.
     */
    public interface ClickListener {

        void onClick(@Type String type);

    }

    @StringDef({
            Type.MIC,
            Type.CAMERA,
            Type.MEMBER,
            Type.EXIT,
            Type.CHAT,
            Type.SHARE_SCREEN,
            Type.SETTING,
            Type.HAND,
            Type.DUAL_SCREEN_MODE,
            Type.SWITCH_LAYOUT,
            Type.SWITCH_VR,
            Type.MEETING_MANAGE,
            Type.SIGN_IN,
            Type.CLOUD_RECORD,
            Type.PAUSE_CLOUD_RECORD,
            Type.SERVICE,
            Type.INVITE,
    })
    public @interface Type {
        String MIC = "mic";
        String CAMERA = "camera";
        String MEMBER = "member";
        String EXIT = "exit";
        String CHAT = "chat";
        String SHARE_SCREEN = "shareScreen";
        String SETTING = "setting";
        String HAND = "hand";
        String DUAL_SCREEN_MODE = "dual_screen_mode";
        String SWITCH_LAYOUT = "switchLayout";
        String SWITCH_VR = "switchVr";
        String MEETING_MANAGE = "meeting_manage";
        String SIGN_IN = "sign_in";
        String CLOUD_RECORD = "cloud_record";
        String PAUSE_CLOUD_RECORD = "pause_cloud_record";
        String SERVICE = "service";
        String INVITE = "invite";
    }

}
