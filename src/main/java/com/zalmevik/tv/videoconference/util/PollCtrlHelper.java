/*
 * Turns a poll-settings JSON document into two layout helpers and a shared lock flag, then works
 * out tile counts and RelativeLayout parameters for each helper's flag. parsePollSettings makes
 * the 'off' helper the non-share first element and the 'on' helper the share second element;
 * either may be null, and every call overwrites the static lock value. getCount stores the poll
 * count that layout later reuses, so calling getCount first with the real count decides how many
 * tiles an auto layout gets. layout returns parameters in view order and links tiles to each other
 * through view ids.
 */
package com.zalmevik.tv.videoconference.util;

import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.tv.videoconference.entity.PollSetting;

import java.util.ArrayList;
import java.util.List;

public class PollCtrlHelper {
    private static final String TAG = "PollCtrlHelper";

    private final PollSetting mSetting;
    private final boolean mIsShare;

    /**
     * Last value passed to getCount. layout feeds it back in, so it stays 0 until getCount is
     * called, and an auto layout then counts the setting's list.
     */
    private int mPollCount;
    /**
     * Static, so one parse sets the lock for every helper.
     */
    private static int sLock; // 0 unlock, 1 lock

    public static Pair<PollCtrlHelper, PollCtrlHelper> parsePollSettings(String jsonStr) {
        PollSetting.Data data = JsonUtil.fromJson(jsonStr, PollSetting.Data.class);
        PollCtrlHelper left = null;
        // Each half is built only when present, and transData runs before the helper wraps the
        // setting.
        if (data.off != null) {
            data.off.transData();
            LogUtil.i(TAG, "parsePollSettings off:", data.off);
            left = new PollCtrlHelper(false, data.off);
        }
        PollCtrlHelper right = null;
        if (data.on != null) {
            data.on.transData();
            LogUtil.i(TAG, "parsePollSettings on:", data.on);
            right = new PollCtrlHelper(true, data.on);
        }
        sLock = data.lock;
        return new Pair<>(left, right);
    }

    public PollCtrlHelper(boolean isShare, PollSetting setting) {
        mSetting = setting;
        this.mIsShare = isShare;
    }

    public static PollCtrlHelper genVideoWallHelper(PollSetting setting) {
        setting.transData();
        return new PollCtrlHelper(false, setting);
    }

    public PollSetting getSetting() {
        return mSetting;
    }

    /**
     * Fixed layouts return their tile count: PIP gives 2, DUAL gives 8 (two large plus six small),
     * SPEAKER1 gives 7 (one main plus six side tiles), and any unrecognised flag gives 6.
     */
    public int getCount(int pollCount) {
        this.mPollCount = pollCount;
        int flag = mSetting.flag;
        switch (flag) {
            case Flag.PIP:
                return 2;
            case Flag.DUAL:
                return 8;
            case Flag.SEG1:
                return 1;
            case Flag.SEG4:
                return 4;
            case Flag.SEG6:
                return 6;
            case Flag.SEG8:
                return 8;
            case Flag.SEG9:
                return 9;
            case Flag.SEG16:
                return 16;
            case Flag.SEG25:
                return 25;
            case Flag.SPEAKER1:
                return 7;
            case Flag.SEG_AUTO:
                // A non-positive count falls back to the number of entries in the setting's list.
                if (pollCount <= 0) {
                    pollCount = mSetting.list.size();
                }
                // With a digital device the count is rounded down to a square grid size, so 12
                // becomes 9 and 3 becomes 1. Otherwise it is only capped at 16, so 12 stays 12 and
                // 0 stays 0.
                if (SPUtil.getInstance().getDigitalDevice() > 0) {
                    if (pollCount >= 25) {
                        return 25;
                    } else if (pollCount >= 16) {
                        return 16;
                    } else if (pollCount >= 9) {
                        return 9;
                    } else if (pollCount >= 4) {
                        return 4;
                    } else {
                        return 1;
                    }
                } else {
                    return pollCount >= 16 ? 16 : pollCount;
                }
        }
        return 6;
    }

    public static boolean isLock() {
        return sLock == 1;
    }

    /**
     * Height for a 16:9 tile; the division happens first and truncates, so 1920 gives 1080 but
     * 1000 gives 558.
     */
    private static int getWindowHeight(int w) {
        return w / 16 * 9;
    }

    /**
     * Every view needs a distinct id, since the relative rules point at neighbouring views by id.
     * At most vCount parameters are returned, and views beyond that get none.
     */
    public List<RelativeLayout.LayoutParams> layout(List<? extends View> views, int w, int h) {
        List<RelativeLayout.LayoutParams> lpList = new ArrayList<>();
        int flag = mSetting.flag;
        LogUtil.i(TAG, "layout, flag:", flag, ", views:", views.size(), " -> ", w, "x", h);
        int vCount = getCount(mPollCount);
        int size = views.size();
        int len = Math.min(vCount, size);
        // Flags whose low four bits are zero are the special layouts. PIP is excluded here and
        // handled below, and a flag of zero matches neither inner case, which yields an empty
        // list.
        if ((flag & 0xF) == 0 && flag != Flag.PIP) {
            int minWidth = w / 6;
            int minHeight = getWindowHeight(minWidth);
            // The main tile is five sixths wide at full height, and the rest stack down the right
            // edge. On 1920x1080 the side tiles are 320x180, so six of them fill the height
            // exactly.
            if (flag == Flag.SPEAKER1) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(minWidth * 5, h);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpList.add(lp);
                int first = lpList.size();
                for (int i = first; i < len; i++) {
                    lp = new RelativeLayout.LayoutParams(minWidth, minHeight);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    if (i == first) {
                        lp.addRule(RelativeLayout.ALIGN_TOP, views.get(0).getId());
                    } else {
                        lp.addRule(RelativeLayout.BELOW, views.get(i - 1).getId());
                    }
                    lpList.add(lp);
                }
            } else if (flag == Flag.DUAL) {
                int halfWidth = w / 2;
                int halfHeight = getWindowHeight(halfWidth);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(halfWidth, halfHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.topMargin = getPx(180);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpList.add(lp);
                lp = new RelativeLayout.LayoutParams(halfWidth, halfHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.topMargin = getPx(180);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpList.add(lp);
                int first = lpList.size();
                for (int i = first; i < len; i++) {
                    lp = new RelativeLayout.LayoutParams(minWidth, minHeight);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.bottomMargin = h / 12;
                    if (i == first) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        lp.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                    }
                    lpList.add(lp);
                }
            }
        } else if (flag == Flag.PIP) {
            // Always exactly two parameters, whatever len is: a full-size first view and a 320x180
            // dp inset at the top right.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, h);
            lpList.add(lp1);
            lp1 = new RelativeLayout.LayoutParams(getPx(320), getPx(180));
            lp1.topMargin = getPx(100);
            lp1.rightMargin = getPx(28);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpList.add(lp1);
        } else {
            boolean horizon = true;
            int smallWidth;
            int largeWidth;
            int cols;
            int rows;
            int column;
            int half;
            // SEG1 is a single full-width tile, and its row count of 1 centres it vertically.
            if (flag == Flag.SEG1) {
                smallWidth = w;
                largeWidth = 0;
                cols = 1;
                rows = 1;
            } else if (isSqrt(flag)) {
                // Square grids take the smallest column count whose square covers vCount, then
                // enough rows to hold every tile: 12 tiles give 4 columns and 3 rows at w/4 each.
                cols = Math.max(1, (int) Math.ceil(Math.sqrt(vCount)));
                rows = (int) Math.ceil(vCount / (double) cols);
                smallWidth = w / cols;
                largeWidth = 0;
            } else {
                // SEG6 and SEG8 place one large tile at the top left, with small tiles down the
                // right and along the bottom; any other flag that reaches here gets zero-size
                // tiles.
                switch (flag) {
                    case Flag.SEG6:
                        smallWidth = w / 3;
                        largeWidth = smallWidth * 2;
                        break;
                    case Flag.SEG8:
                        smallWidth = w / 4;
                        largeWidth = smallWidth * 3;
                        break;
                    default:
                        smallWidth = 0;
                        largeWidth = 0;
                        break;
                }
                cols = 0;
                rows = 0;
                horizon = false;
            }
            int smallHeight = getWindowHeight(smallWidth);
            int largeHeight = getWindowHeight(largeWidth);
            for (int i = 0; i < len; ++i) {
                // Grid tiles are all small; in the large-plus-small layout only index 0 is large.
                boolean smallItem = horizon || i > 0;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(smallItem ? smallWidth : largeWidth, smallItem ? smallHeight : largeHeight);
                if (horizon) {
                    if (i == 0) {
                        // Centres the grid vertically: on a 1920x1080 screen with 3x3 tiles,
                        // smallHeight is 360 and the margin is 0.
                        lp.topMargin = (h - smallHeight * rows) / 2;
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        column = i % cols;
                        if (column > 0) {
                            lp.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                        } else if (column == 0) {
                            int lastRowStart = (rows - 1) * cols;
                            // Only the first cell of the last row gets the margin; later cells
                            // follow it via RIGHT_OF. The margin uses vCount, not len: with 7
                            // tiles at smallWidth=640 on w=1920 it is 640.
                            if (i == lastRowStart) {
                                // center the last row
                                lp.leftMargin = (w - (vCount - lastRowStart) * smallWidth) / 2;
                            }
                        }
                    }
                    // From the second row on, each tile sits below the tile one full row earlier;
                    // first-row tiles align their tops with the previous tile.
                    if (i > cols - 1) {
                        lp.addRule(RelativeLayout.BELOW, views.get(i - cols).getId());
                    } else if (i > 0) {
                        lp.addRule(RelativeLayout.ALIGN_TOP, views.get(i - 1).getId());
                    }
                } else {
                    // Tiles before half go down the right edge and the rest along the bottom. SEG6
                    // gives half 3, so indices 1-2 are on the right and 3-5 below; SEG8 gives half
                    // 4, with 1-3 on the right and 4-7 below.
                    half = vCount / 2;
                    if (i == 0) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        // Centres the large tile plus one small row: SEG6 on 1920x1080 gives
                        // heights 720 and 360 and a margin of 0.
                        lp.topMargin = (h - largeHeight - smallHeight) / 2;
                    } else if (i < half) {
                        // right
                        if (i == 1) {
                            lp.addRule(RelativeLayout.ALIGN_TOP, views.get(0).getId());
                        } else if (i > 1) {
                            lp.addRule(RelativeLayout.BELOW, views.get(i - 1).getId());
                        }
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        // bottom
                        lp.addRule(RelativeLayout.BELOW, views.get(0).getId());
                        if (i == half) {
                            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        } else {
                            lp.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                        }
                    }
                }
                lpList.add(lp);
            }
        }
        return lpList;
    }

    private static int getPx(int dp) {
        return TvUtil.getPx(dp);
    }

    /**
     * The low four bits select grid layouts, and values shifted left by four select the special
     * layouts; layout tests the low bits to tell the two groups apart.
     */
    public @interface Flag {
        int PIP = 0b10 << 4;
        int DUAL = 0b11 << 4;
        int SPEAKER1 = 0b1 << 4;
        int SEG1 = 0b1;
        int SEG4 = 0b10;
        int SEG6 = 0b11;
        int SEG8 = 0b100;
        int SEG9 = 0b101;
        int SEG16 = 0b110;
        int SEG25 = 0b111;
        int SEG_AUTO = 0b1000;
    }

    /**
     * SEG_AUTO counts as square, so auto layouts always use the grid branch with a ceil-sqrt
     * column count.
     */
    public static boolean isSqrt(@Flag int flag) {
        return flag == Flag.SEG4 || flag == Flag.SEG9 || flag == Flag.SEG16 || flag == Flag.SEG25 || flag == Flag.SEG_AUTO;
    }
}
