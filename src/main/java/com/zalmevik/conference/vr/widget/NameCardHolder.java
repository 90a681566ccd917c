/*
 * Binds one seat's name-card data onto the views of an item layout. The constructor looks up the
 * card container, background, logo, mic indicator and name text inside the given item view and
 * makes the card visible. initView then sizes and places each child from the seat's name-card and
 * seat-info values, passing horizontal values through the scene manager's getX and vertical ones
 * through getY. It also adds this holder's mic view to, or removes it from, a map owned by the
 * caller and keyed by seat uuid, so that map tracks which seats currently have a positioned mic
 * indicator.
 */
package com.zalmevik.conference.vr.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.vr.BaseVirtualSceneManager;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.conference.widget.VirtualLayout;
import com.zalmevik.conferencebase.R;

import java.util.Map;

public class NameCardHolder {
    private static final String TAG = NameCardHolder.class.getSimpleName();

    /**
     * Source of the getX/getY conversions applied to every width, height and margin set in
     * initView.
     */
    private BaseVirtualSceneManager virtualSceneManager;

    /**
     * 卡片容器
     */
    public final VirtualLayout vlNameCard;

    /**
     * 背景
     */
    public final ImageView ivBg;

    /**
     * logo
     */
    public final ImageView ivLogo;

    /**
     * 显示发言状态
     */
    public final ImageView ivMic;

    /**
     * 用户名
     */
    public final TextView tvName;

    public NameCardHolder(@NonNull View itemView, @NonNull BaseVirtualSceneManager virtualSceneManager) {

        this.virtualSceneManager = virtualSceneManager;

        vlNameCard = itemView.findViewById(R.id.vl_name_card);
        vlNameCard.setVisibility(View.VISIBLE);
        ivBg = itemView.findViewById(R.id.iv_vr_name_card_bg);
        ivLogo = itemView.findViewById(R.id.iv_vr_name_card_logo);
        ivMic = itemView.findViewById(R.id.iv_vr_mic);
        tvName = itemView.findViewById(R.id.tv_vr_name_card);
    }

    /**
     * 设置座位信息和姓名卡
     */
    public void initView(@NonNull VirtualSceneData.Seat seat, @NonNull Map<String, ImageView> idMicViews) {

        VirtualSceneData.NameCard nameCard = seat.nameCard;
        VirtualSceneData.SeatInfo seatInfo = seat.seatInfo;
        // A seat with a null or empty logo is laid out in name-only mode: the logo is hidden and
        // the text takes over its slot.
        boolean nameOnly = TextUtils.isEmpty(seat.logo);
        // The seat name is only stored as the view's tag; this method sets no text on tvName.
        tvName.setTag(seat.name);
        // The raw textW is kept under a keyed tag, before any getX conversion.
        tvName.setTag(R.id.tag_vr_width, nameCard.textW);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameCard.textSize);
        // parseColor throws on a null or malformed string; any failure falls back to the fixed
        // color resource.
        try {
            tvName.setTextColor(Color.parseColor(nameCard.textColor));
        } catch (Throwable ignore) {
            tvName.setTextColor(tvName.getResources().getColor(R.color.color_10141b));
        }
        tvName.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tvLP = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
        // A non-positive textW leaves the layout's existing width untouched. In name-only mode the
        // text width also covers the logo, e.g. logoW 40 and textW 100 give getX(140).
        if (nameCard.textW > 0f) {
            tvLP.width = virtualSceneManager.getX(nameOnly ? nameCard.logoW + nameCard.textW : nameCard.textW);
        }
        tvLP.height = virtualSceneManager.getY(nameCard.textH);
        // Name-only text starts at logoX so it fills the hidden logo's position; otherwise its
        // left margin is getX(0f).
        tvLP.leftMargin = virtualSceneManager.getX(nameOnly ? nameCard.logoX : 0f);
        tvLP.topMargin = virtualSceneManager.getY(nameCard.textY);
        tvName.setLayoutParams(tvLP);

        // INVISIBLE rather than GONE keeps the background's space in the layout when there is no
        // card image.
        if (TextUtils.isEmpty(seat.cardUrl)) {
            ivBg.setVisibility(View.INVISIBLE);
        } else {
            ivBg.setVisibility(View.VISIBLE);
            ImgUtil.load(ivBg.getContext(), seat.cardUrl, ivBg, 0);
        }
        // Logo geometry is applied even in name-only mode, where the view is then set to GONE.
        RelativeLayout.LayoutParams ivLP = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
        ivLP.width = virtualSceneManager.getX(nameCard.logoW);
        ivLP.height = virtualSceneManager.getY(nameCard.logoH);
        ivLP.leftMargin = virtualSceneManager.getX(nameCard.logoX);
        ivLP.topMargin = virtualSceneManager.getY(nameCard.logoY);
        ivLogo.setLayoutParams(ivLP);
        if (!nameOnly) {
            ImgUtil.load(ivLogo.getContext(), seat.logo, ivLogo, 0);
        }
        ivLogo.setVisibility(nameOnly ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams clLP = vlNameCard.getLayoutParams();
        // The card container's own size comes from the name card's w and h, converted the same way
        // as its children.
        clLP.width = virtualSceneManager.getX(nameCard.w);
        clLP.height = virtualSceneManager.getY(nameCard.h);
        vlNameCard.setLayoutParams(clLP);
        vlNameCard.setRotate(0, nameCard.deg, 0);

        // The mic indicator starts hidden and is never made visible here; this method only
        // positions it and registers it.
        ivMic.setVisibility(View.GONE);
        // Both micX and micY must be positive for the seat to get a mic indicator. Width and
        // height both come from getY(micD), so the indicator stays square.
        if (seatInfo.micX > 0f && seatInfo.micY > 0f) {
            ViewGroup.MarginLayoutParams micLP = (ViewGroup.MarginLayoutParams) ivMic.getLayoutParams();
            micLP.width = micLP.height = virtualSceneManager.getY(seatInfo.micD);
            micLP.topMargin = virtualSceneManager.getY(seatInfo.micY);
            micLP.leftMargin = virtualSceneManager.getX(seatInfo.micX);
            ivMic.setLayoutParams(micLP);
            ivMic.setTag(seat.pos);
            LogUtil.d(TAG, "change, add mic:", seat.pos, " -> ", seat.uuid);
            // A later seat with the same uuid replaces this entry.
            idMicViews.put(seat.uuid, ivMic);
        } else {
            LogUtil.d(TAG, "change, remove mic:", seat.pos, " -> ", seat.uuid);
            // Dropping the uuid keeps the map from pointing at a view that has no mic position.
            idMicViews.remove(seat.uuid);
        }
    }
}
