/*
 * Holds a virtual meeting scene configuration whose fields Gson maps by their serialized names,
 * and derives from it which seats and logo to show locally. After parsing, process() must run: it
 * fills empty seat uuids from uuid_list in seat order, groups seats by group sorted by pos, maps
 * logos by group, finds the local user's group and, through setMyGroup(), the remote group.
 * getDisplaySeats() and getDisplayLogo() then read the seat list and logo of remoteGroup. The
 * nested types carry seat, name-card, logo and animation geometry, and their equals, hashCode and
 * same methods let callers tell whether the layout changed.
 */
package com.zalmevik.conference.vr;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class VirtualSceneData implements Serializable {
    /** Scene mode values for {@link #sceneMod}. */
    public @interface SceneMod {
        int Normal = 0;
        int MultipartyVR = 1;
        int TwoSideVR = 2;
        int SimpleVR = 3;
        int FamilyVR = 4;
    }

    public static class Scene implements Serializable {
        public @SerializedName("scene_url")
        String sceneBg;

        public @SerializedName("scene_desk")
        String desk;

        public @SerializedName("scene_anim")
        List<Anim> anims;

        @Override
        public String toString() {
            return "{" +
                    "\"sceneBg\":\"" + sceneBg + '\"' +
                    ",\"desk\":\"" + desk + '\"' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Scene scene = (Scene) o;
            // Equality includes anims although toString leaves them out, so two scenes that print
            // alike can still differ.
            return Objects.equals(sceneBg, scene.sceneBg) && Objects.equals(desk, scene.desk) && Objects.equals(anims, scene.anims);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sceneBg, desk, anims);
        }
    }

    /**
     * One frame animation drawn over the scene; all its geometry and its frame list count in
     * equals, so Scene.equals changes when any animation changes.
     */
    public static class Anim implements Serializable {
        public int interval;
        public @SerializedName("shot_interval")
        int shotInterval;
        public float w;
        public float h;
        public float x;
        public float y;
        public List<String> frame;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Anim anim = (Anim) o;
            return interval == anim.interval && shotInterval == anim.shotInterval && Float.compare(anim.w, w) == 0 && Float.compare(anim.h, h) == 0 && Float.compare(anim.x, x) == 0 && Float.compare(anim.y, y) == 0 && Objects.equals(frame, anim.frame);
        }

        @Override
        public int hashCode() {
            return Objects.hash(interval, shotInterval, w, h, x, y, frame);
        }
    }

    public static class Theme implements Serializable {
        public int layer;
        public @SerializedName("text_color")
        String textColor;
        public @SerializedName("text_size")
        int textSize;
        public float x;
        public float y;
        public float w;
        public @SerializedName("design_width")
        int designWidth;
        public @SerializedName("design_height")
        int designHeight;

        @Override
        public String toString() {
            return "{" +
                    "\"layer\":" + layer +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Theme theme = (Theme) o;
            return layer == theme.layer && textSize == theme.textSize && Float.compare(theme.x, x) == 0 && Float.compare(theme.y, y) == 0 && Float.compare(theme.w, w) == 0 && Objects.equals(textColor, theme.textColor) && Float.compare(theme.designWidth, designWidth) == 0 && Float.compare(theme.designHeight, designHeight) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(layer, textColor, textSize, x, y, w, designWidth, designHeight);
        }
    }

    public static class NameCard implements Serializable {
        public @SerializedName("text_x")
        float textX;
        public @SerializedName("text_y")
        float textY;
        public @SerializedName("text_w")
        float textW;
        public @SerializedName("text_h")
        float textH;
        public @SerializedName("text_g")
        int textG;
        public @SerializedName("logo_x")
        float logoX;
        public @SerializedName("logo_y")
        float logoY;
        public @SerializedName("logo_w")
        float logoW;
        public @SerializedName("logo_h")
        float logoH;
        public @SerializedName("text_size")
        int textSize;
        public @SerializedName("text_color")
        String textColor;
        public float w;
        public float h;
        public float x;
        public float y;
        public int deg;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NameCard nameCard = (NameCard) o;
            return Float.compare(nameCard.textX, textX) == 0 && Float.compare(nameCard.textY, textY) == 0 && Float.compare(nameCard.textH, textH) == 0 && textG == nameCard.textG && Float.compare(nameCard.logoX, logoX) == 0 && Float.compare(nameCard.logoY, logoY) == 0 && Float.compare(nameCard.logoW, logoW) == 0 && Float.compare(nameCard.logoH, logoH) == 0 && textSize == nameCard.textSize && Float.compare(nameCard.w, w) == 0 && Float.compare(nameCard.h, h) == 0 && Float.compare(nameCard.x, x) == 0 && Float.compare(nameCard.y, y) == 0 && deg == nameCard.deg && Objects.equals(textColor, nameCard.textColor) && Float.compare(nameCard.textW, textW) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(textX, textY, textW, textH, textG, logoX, logoY, logoW, logoH, textSize, textColor, w, h, x, y, deg);
        }
    }

    public static class SeatInfo implements Serializable {
        public float w;
        public float h;
        public float x;
        public float y;
        public @SerializedName("mic_led_x")
        float micX;
        public @SerializedName("mic_led_y")
        float micY;
        public @SerializedName("mic_led_d")
        float micD;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SeatInfo seatInfo = (SeatInfo) o;
            return Float.compare(seatInfo.w, w) == 0 && Float.compare(seatInfo.h, h) == 0 && Float.compare(seatInfo.x, x) == 0 && Float.compare(seatInfo.y, y) == 0 && Float.compare(seatInfo.micX, micX) == 0 && Float.compare(seatInfo.micY, micY) == 0 && Float.compare(seatInfo.micD, micD) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(w, h, x, y, micX, micY, micD);
        }
    }

    public static class Seat implements Serializable {
        public int pos;
        public int use;
        public String uuid;
        public @SerializedName("card_url")
        String cardUrl;
        public @SerializedName("image_info")
        SeatInfo seatInfo; // 座位位置信息
        public @SerializedName("card_info")
        NameCard nameCard; // 名牌信息
        public String group;
        public String url;
        public String name;
        public String logo;

        /**
         * Compares only placement: pos, seat geometry, name-card geometry and card image; uuid,
         * name, use and the other occupant fields are ignored, so a change of occupant alone still
         * counts as the same seat.
         */
        public boolean same(Seat seat) {
            return seat != null
                    && pos == seat.pos
                    && Objects.equals(seatInfo, seat.seatInfo)
                    && Objects.equals(nameCard, seat.nameCard)
                    && TextUtils.equals(cardUrl, seat.cardUrl);
        }

        @Override
        public String toString() {
            return "{" +
                    "\"pos\":" + pos +
                    ",\"use\":" + use +
                    ",\"uuid\":\"" + uuid + '\"' +
                    ",\"cardUrl\":\"" + cardUrl + '\"' +
                    ",\"group\":\"" + group + '\"' +
                    ",\"url\":\"" + url + '\"' +
                    ",\"name\":\"" + name + '\"' +
                    ",\"logo\":\"" + logo + '\"' +
                    '}';
        }
    }

    /**
     * Entry of waiting_list: a user with a group but no seat; process() leaves these untouched.
     */
    public static class NoSeat implements Serializable {
        public String uuid;
        public String group;

        @Override
        public String toString() {
            return "{" +
                    ",\"uuid\":\"" + uuid + '\"' +
                    ",\"group\":\"" + group + '\"' +
                    '}';
        }
    }

    public static class Logo implements Serializable {
        public String url;
        public String group;
        public int deg;
        public float w;
        public float h;
        public float x;
        public float y;

        @Override
        public String toString() {
            return "{" +
                    "\"url\":\"" + url + '\"' +
                    ",\"group\":\"" + group + '\"' +
                    '}';
        }

        /**
         * Compares only size, position and rotation; url and group are ignored.
         */
        public boolean same(Logo o) {
            return o != null && Float.compare(o.w, w) == 0 && Float.compare(o.h, h) == 0 && Float.compare(o.x, x) == 0 && Float.compare(o.y, y) == 0 && deg == o.deg;
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, group, w, h, x, y, deg);
        }
    }

    private static final String TAG = "VirtualSceneData";

    // 场景ID
    public @SerializedName("scene_id")
    int sceneId;
    // 场景数据
    public @SerializedName("scene_param")
    Scene scene;
    // 主题名称
    public @SerializedName("vr_meeting_theme")
    String themeName;
    public @SerializedName("theme_param")
    Theme theme;
    public @SerializedName("assign_seat")
    int assignSeat;
    public @SerializedName("logo_list")
    List<Logo> logos;

    public @SerializedName("scene_mode")
    @SceneMod
    int sceneMod;
    /**
     * User ids handed to seats in order by process(); in FamilyVR one slot may be overwritten with
     * the local user.
     */
    public @SerializedName("uuid_list")
    List<String> uuids;
    public @SerializedName("waiting_list")
    List<NoSeat> waitingList;

    public @SerializedName("seat_list")
    List<Seat> seats;

    @Expose(serialize = false, deserialize = false)
    public String myGroup;
    @Expose(serialize = false, deserialize = false)
    public String remoteGroup;
    @Expose(serialize = false, deserialize = false)
    public ArrayMap<String, ArrayList<Seat>> sortedSeats;
    @Expose(serialize = false, deserialize = false)
    public ArrayMap<String, Logo> sortedLogos;

    public boolean hasUUIDs() {
        return this.uuids != null && !this.uuids.isEmpty();
    }

    @Override
    public String toString() {
        return "{" +
                "\"sceneId\":" + sceneId +
                ",\"scene\":" + scene +
                ",\"themeName\":\"" + themeName + '\"' +
                ",\"theme\":" + theme +
                ",\"assignSeat\":" + assignSeat +
                ",\"logos\":" + logos +
                ",\"seats\":" + seats +
                ",\"waitingList\":" + waitingList +
                ",\"myGroup\":\"" + myGroup + '\"' +
                ",\"remoteGroup\":\"" + remoteGroup + '\"' +
                '}';
    }

    public void process() {
        // seat
        if (seats != null && !seats.isEmpty()) {
            // The local RTC user id decides myGroup and, in FamilyVR, which uuid slot is skipped.
            String localRtcUserId = RtcWrapper.rtcEngine().getLocalRtcUserId();
            sortedSeats = new ArrayMap<>();
            // Each seat consumes one uuid slot in order, even when it already has a uuid, so slot
            // i normally pairs with seat i.
            int uuidSize = uuids == null ? 0 : uuids.size();
            int uuidPos = 0;
            boolean isLocalInUUIDs = false;
            for (Seat seat : seats) {
                if (!sortedSeats.containsKey(seat.group)) sortedSeats.put(seat.group, new ArrayList<>());
                // In FamilyVR the local user's slot is skipped, so the next uuid takes this seat
                // and the local user gets none: with uuids [A, local, B] and three empty seats,
                // the seats get A, B and nothing.
                if (uuidPos < uuidSize && TextUtils.equals(localRtcUserId, uuids.get(uuidPos))) {
                    isLocalInUUIDs = true;
                    if (sceneMod == SceneMod.FamilyVR) uuidPos += 1;
                }

                // Seats that arrive with a uuid keep it; only empty ones are filled.
                if (uuidPos < uuidSize && TextUtils.isEmpty(seat.uuid)) {
                    seat.uuid = uuids.get(uuidPos);
                }

                sortedSeats.get(seat.group).add(seat);
                // myGroup ends as the group of the last seat held by the local user, whether the
                // uuid was assigned here or sent with the seat.
                if (TextUtils.equals(seat.uuid, localRtcUserId)) {
                    myGroup = seat.group;
                }
                uuidPos += 1;
            }
            // In FamilyVR, when the local user was not met among the slots examined and there are
            // more uuids than seats, the first slot past the last seat is overwritten with the
            // local user: 3 seats and 5 uuids set uuids[3].
            if (sceneMod == SceneMod.FamilyVR && !isLocalInUUIDs && uuidSize > 0) {
                int end = Math.min(uuidSize, seats.size());
                if (end < uuidSize) {
                    uuids.set(end, localRtcUserId);
                }
            }
            // 排序
            for (ArrayList<Seat> list : sortedSeats.values()) {
                // Orders each group by ascending pos.
                Collections.sort(list, (o1, o2) -> o1.pos - o2.pos);
            }
        }
        // 分组计算 -- logoList
        if (logos != null && !logos.isEmpty()) {
            // A later logo with the same group replaces an earlier one.
            sortedLogos = new ArrayMap<>();
            for (Logo logo : logos) {
                sortedLogos.put(logo.group, logo);
            }
            // remoteGroup is derived only when logos exist; without them it keeps its previous
            // value.
            setMyGroup(myGroup);
        }
        if (sortedSeats != null) {
            LogUtil.i(TAG, "process remote:", remoteGroup, " -> ", sortedSeats.get(remoteGroup), ", my:", myGroup, " -> ", sortedSeats.get(myGroup));
        }
    }

    // 保证一旦设置了myGroup，则能同步設置remoteGroup
    public void setMyGroup(String group) {
        this.myGroup = group;
        // sortedLogos must already be built, as process() does just before; called earlier this
        // throws NullPointerException.
        if (sortedLogos.size() == 2) { // 表示非单侧
            if (TextUtils.isEmpty(myGroup)) {
                remoteGroup = "";
            } else {
                // When myGroup is not one of the two keys, remoteGroup is cleared as for an empty group.
                int index = sortedLogos.indexOfKey(myGroup);
                // With two keys at indices 0 and 1, 1 - index picks the other: my group at index 0
                // gives the remote group at index 1.
                remoteGroup = index < 0 ? "" : sortedLogos.keyAt(1 - index);
            }
        } else { // 表示单侧
            // With one logo, or three or more, the local group is overwritten with the group at
            // index 0 and both sides show it; ArrayMap orders entries by key hash, so index 0 need
            // not be the first logo in logo_list.
            myGroup = sortedLogos.valueAt(0).group;
            remoteGroup = myGroup;
        }
    }

    public Logo getDisplayLogo() {
        // Null when logos were never mapped or none has remoteGroup as its group.
        return sortedLogos == null ? null : sortedLogos.get(remoteGroup);
    }

    /**
     * sortedSeats is only built when seats were non-empty during process(). The result is null
     * when there are no seats or remoteGroup has none.
     */
    public List<Seat> getDisplaySeats() {
        return sortedSeats == null ? null : sortedSeats.get(remoteGroup);
    }
}
