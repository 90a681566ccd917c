/*
 * Computes where video windows go in a conference screen from one int layout flag. Its low three
 * hex digits form three families, grid styles, speaker styles and picture-in-picture positions,
 * and each family is read through its own mask. getMaxCount gives how many windows one page of a
 * style holds. layoutGrid returns RelativeLayout parameters for a list of views, layoutSpeaker
 * rewrites the parameters of the presenter strip and the large windows inside a given layout, and
 * layoutPip moves the small picture-in-picture container. Each of the three returns early when the
 * flag has no bits in its family, and no state is kept between calls.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.widget.recycler.TryLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ChatLayoutHelper {

    public static @Flag int getGridDefault() {
        return BaseUtil.isVhd() ? Flag.GRID_4x4 : Flag.GRID_BASE;
    }

    public static int getMaxCount(@Flag int flag) {
        switch (flag) {
            case Flag.GRID_4x4: {
                return 16;
            }
            case Flag.GRID_5x5: {
                return 25;
            }
            case Flag.GRID_BASE: {
                // XZTW 设备最多 6 个窗口
                return !TvUtil.isXZTW() ? 9 : 6;
            }
            case Flag.GRID_SIX_SEG: {
                return 6;
            }
            case Flag.GRID_EIGHT_SEG: {
                return 8;
            }
            case Flag.SPEAKER_RIGHT:
            case Flag.SPEAKER_UP:
            case Flag.SPEAKER_DOWN: {
                return 1;
            }
            case Flag.SPEAKER_DUAL: {
                return 2;
            }
            case Flag.PIP_UP:
            case Flag.PIP_DOWN: {
                return 2;
            }
        }
        // Unlisted values, such as the masks or flags that combine families, fall through to this
        // default of 6.
        return 6;
    }

    private static final String TAG = "ChatLayoutHelper";

    /**
     * Height of a 16:9 window. Dividing first truncates, so 1000 gives 62 * 9 = 558 rather than
     * 562.
     */
    private static int getWindowHeight(int width) {
        return width / 16 * 9;
    }

    /**
     * Builds one LayoutParams per view, in the same order, for children of one RelativeLayout. The
     * rules refer to neighbours by getId(), so each view needs its own id. pageOne lets a short
     * first page shrink the grid to fit its views, while other pages keep the full grid.
     */
    public static List<RelativeLayout.LayoutParams> layoutGrid(@Flag int flag, List<? extends View> views, boolean pageOne, int width, int height) {
        // Only the low hex digit counts here; speaker and picture-in-picture flags have it zero
        // and get null instead of a list.
        int style = flag & ID_LAYOUT_MASK;
        if (style == 0) return null;
        LogUtil.i(TAG, "layoutGrid, flag:", flag, ", views:", views.size(), ", firstPage:", pageOne);
        int windowWidth = 0;
        int biggerWindowWidth = 0;

        int col = 0;
        int row = 0;
        int lastRow = 0;
        int num = views.size();

        List<RelativeLayout.LayoutParams> layoutParams = new ArrayList<>();

        boolean isGrid = isGridBase(flag);
        int maxCount = getMaxCount(flag);

        if (isGrid) {
            // A short first page uses the smallest near-square grid: 5 views give col = ceil(sqrt
            // 5) = 3, row = ceil(5 / 3) = 2 and lastRow = 5 - 3 = 2 views in the bottom row.
            if (num < maxCount && pageOne) {
                col = (int) Math.ceil(Math.sqrt(num));
                row = (int) Math.ceil((double) num / col);
                lastRow = num - (row - 1) * col;
            } else {
                // Otherwise the full page shape is used; maxCount 16 gives 4 columns and 4 rows.
                // lastRow is the remainder and is 0 when num fills whole rows.
                col = (int) Math.ceil(Math.sqrt(maxCount));
                row = maxCount / col;
                lastRow = (num % col);
            }
            windowWidth = width / col;
        } else if (flag == Flag.GRID_SIX_SEG) {
            // Six segments: view 0 is two thirds wide, with two small windows on its right and
            // three below, each a third of the width. col and row stay 0 here.
            windowWidth = width / 3;
            biggerWindowWidth = windowWidth * 2;
        } else if (flag == Flag.GRID_EIGHT_SEG) {
            // Eight segments: view 0 is three quarters wide, with three small windows on its right
            // and four below.
            windowWidth = width / 4;
            biggerWindowWidth = windowWidth * 3;
        }

        // With width 1920 and three columns each window is 640 wide and 360 high.
        int windowHeight = getWindowHeight(windowWidth);
        int topMargin = 0;

        for (int i = 0; i < num; i++ ) {
            // Grid windows all share one size; in the segmented styles only view 0 is large.
            boolean fixed = isGrid || (!isGrid &&  i > 0) ;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    fixed ? windowWidth : biggerWindowWidth,
                    fixed ? windowHeight : getWindowHeight(biggerWindowWidth));

            //布局规则，左侧对齐，及依赖于左边一个view
            final int COLUMNS = col;
            if (isGrid) {
                if ((i % COLUMNS) == 0 ) {
                    //不依赖任何控件
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The first window of a row is centred as a full row, except for the short
                    // bottom row of a first page, which is centred on its own count: width 1920, 5
                    // views and i = 3 give (1920 - 2 * 640) / 2 = 320.
                    if ((lastRow == col) || !((num - i == lastRow) && pageOne)) {
                        params.leftMargin = (width - windowWidth * COLUMNS) / 2;
                    } else {
                        params.leftMargin = (width - windowWidth * lastRow) / 2;
                    }
                    // Only the page's first window carries a top margin, which centres all rows
                    // vertically; the others hang from it through BELOW and ALIGN_TOP. Height 1080
                    // with two 360-high rows gives 180.
                    if ((i % maxCount) == 0) {
                        params.topMargin = (height - windowHeight * row) / 2;
                    }
                } else {
                    params.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                }

                // Windows after the first row sit below the window one row up; the rest of the
                // first row keep the first window's top.
                if (i > COLUMNS - 1) {
                    params.addRule(RelativeLayout.BELOW, views.get(i - COLUMNS).getId());
                } else if (i > 0) {
                    params.addRule(RelativeLayout.ALIGN_TOP, views.get(i - 1).getId());
                }
            } else { //speaker
                // View 0 is the large window at the top left. Indices 1 to maxCount / 2 - 1 (1–2
                // for six, 1–3 for eight) stack down the right edge, starting level with it.
                // Indices from maxCount / 2 form a row under it.
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Centres the large window plus one small row vertically: at 1920 by 1080 with
                    // six segments, (1080 - 360 - 720) / 2 = 0.
                    if (topMargin != (height - windowHeight - getWindowHeight(biggerWindowWidth)) / 2) {
                        topMargin = params.topMargin = (height - windowHeight - getWindowHeight(biggerWindowWidth)) / 2;
                    }
                } else if (i < maxCount / 2)  {
                    if (i == 1) {
                        params.addRule(RelativeLayout.ALIGN_TOP, views.get(i - 1).getId());
                    } else if (i > 1) {
                        params.addRule(RelativeLayout.BELOW, views.get(i - 1).getId());
                    }
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    //第二行， 以第一个为基准
                    params.addRule(RelativeLayout.BELOW, views.get(0).getId());
                    // In six segments the bottom row of three 640-wide windows fills 1920 exactly,
                    // and the right column of two 360-high windows matches the 720-high large one.
                    if (i == maxCount / 2) { //对齐到屏幕左侧
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        params.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                    }
                }
            }
            layoutParams.add(params);
        }
        LogUtil.i(TAG, "layoutGrid, row:", row, ", col:", col, ", num:", num, ", lastRow:", lastRow);
        return layoutParams;
    }

    /**
     * Uses the display size of the application context from MeetFactory as the area.
     */
    public static void layoutSpeaker(@Flag int flag, RelativeLayout rl) {
        Context app = MeetFactory.api().getApp();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        layoutSpeaker(flag, rl, width, height);
    }

    /**
     * Edits the current LayoutParams of the strip and the large containers in place. Rules from an
     * earlier style are removed before new ones are added, so calls can switch between speaker
     * styles repeatedly.
     */
    public static void layoutSpeaker(@Flag int flag, RelativeLayout rl, int width, int height) {
        LogUtil.i(TAG, "layoutSpeaker, flag:", flag);
        // Reacts only to the speaker hex digit. vOrh is true for up, down and dual, which all use
        // a horizontal strip, and false only for the right-side strip.
        int style = flag & ID_LAYOUT_SPEAKER_MASK;
        if (style == 0) return ;
        boolean vOrh = flag != ID_LAYOUT_SPEAKER_RIGHT;
        RecyclerView recyclerView = rl.findViewById(R.id.rv_presenter_window);

        RelativeLayout flLarge = rl.findViewById(R.id.fl_presenter_large);
        RelativeLayout flLarge2 = rl.findViewById(R.id.fl_presenter_large2);
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        RelativeLayout.LayoutParams flLargeParams = (RelativeLayout.LayoutParams) flLarge.getLayoutParams();
        RelativeLayout.LayoutParams flLargeParams2 = (RelativeLayout.LayoutParams) flLarge2.getLayoutParams();
        Context context = recyclerView.getContext();

        // Each call starts from one full-size large window with the second hidden, which clears
        // what a dual layout left behind.
        flLargeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        flLargeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        flLargeParams.bottomMargin = 0;
        flLarge2.setVisibility(View.GONE);

        if (vOrh) {
            boolean top = flag == ID_LAYOUT_SPEAKER_UP, dual = flag == ID_LAYOUT_SPEAKER_DUAL;
            recyclerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The strip takes a sixth of the height, at the top for up and at the bottom for down
            // and dual; dual also lifts it by a twelfth of the height.
            recyclerParams.height = height / 6;
            recyclerParams.removeRule(top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            recyclerParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            recyclerParams.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            recyclerParams.bottomMargin = dual ? (height / 12) : 0;

            flLargeParams.removeRule(RelativeLayout.LEFT_OF);
            flLargeParams.addRule(top ? RelativeLayout.ABOVE : RelativeLayout.BELOW);
            // The large window goes on the side of the strip that faces the rest of the screen.
            flLargeParams.addRule(top ? RelativeLayout.BELOW : RelativeLayout.ABOVE, recyclerView.getId());

            if (dual) {
                // Dual shows two half-width 16:9 windows, 960 by 540 at width 1920. The second
                // container's position rules are not changed here.
                flLargeParams.width = width / 2;
                flLargeParams.height = (flLargeParams.width / 16 * 9);
                flLargeParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.px_90);

                flLargeParams2.width = flLargeParams.width;
                flLargeParams2.height = (flLargeParams.width / 16 * 9);

                flLarge2.setVisibility(View.VISIBLE);
            }
        } else {
            // The right-side strip is a sixth of the width at the right edge, and the large window
            // fills the space to its left.
            recyclerParams.width = width / 6;
            recyclerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerParams.bottomMargin = 0;
            recyclerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            recyclerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            recyclerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            flLargeParams.removeRule(RelativeLayout.BELOW);
            flLargeParams.removeRule(RelativeLayout.ABOVE);
            flLargeParams.addRule(RelativeLayout.LEFT_OF, recyclerView.getId());
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // canScrollHorizontally reveals the current orientation, and the manager is replaced only
        // when it differs from what the strip needs (horizontal when vOrh), so a matching one is
        // kept. The RecyclerView must already have a layout manager.
        boolean needSwitchHV = vOrh ^ layoutManager.canScrollHorizontally();
        if (needSwitchHV) {
            recyclerView.setLayoutManager(new TryLinearLayoutManager(recyclerView.getContext(),
                    vOrh ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        }
    }

    public static void layoutPip(@Flag int flag, ConstraintLayout layout) {
        int style = flag & ID_LAYOUT_PIP_MASK;
        if (style == 0) return;
        LogUtil.i(TAG, "layoutPip, flag:", flag);

        RelativeLayout rl = layout.findViewById(R.id.rl_pip_small);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rl.getLayoutParams();

        // Only one vertical constraint is set at a time, because ConstraintLayout would centre the
        // view if both top and bottom were tied to the parent. Any picture-in-picture value other
        // than down means top.
        if (flag == ID_LAYOUT_PIP_DOWN) {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        }
    }

    /**
     * The low hex digit holds the grid style, the next the speaker style and the next the
     * picture-in-picture position; each mask isolates one digit.
     */
    private static final int ID_LAYOUT_MASK = 0x0000000F;
    private static final int ID_LAYOUT_BASE = 0x00000001;
    private static final int ID_LAYOUT_4x4  = 0x00000004;
    private static final int ID_LAYOUT_5x5  = 0x00000005;
    private static final int ID_LAYOUT_SIX_SEG  = 0x00000002;
    private static final int ID_LAYOUT_EIGHT_SEG  = 0x00000003;

    /**
     * Compares the whole flag, so a grid value combined with bits of another family is not treated
     * as a grid.
     */
    public static boolean isGridBase(@Flag int flag) {
        return flag == ID_LAYOUT_BASE || flag == ID_LAYOUT_4x4 || flag == ID_LAYOUT_5x5;
    }

    private static final int ID_LAYOUT_SPEAKER_MASK = 0x000000F0;
    // Speaker window on the right
    private static final int ID_LAYOUT_SPEAKER_RIGHT    = 0x00000010;
    // Speaker window on the top
    private static final int ID_LAYOUT_SPEAKER_UP       = 0x00000020;
    // Speaker window on the down
    private static final int ID_LAYOUT_SPEAKER_DOWN     = 0x00000030;
    // Two large speaker windows
    private static final int ID_LAYOUT_SPEAKER_DUAL     = 0x00000040;

    private static final int ID_LAYOUT_PIP_MASK = 0x00000F00;
    private static final int ID_LAYOUT_PIP_UP   = 0x00000100;
    private static final int ID_LAYOUT_PIP_DOWN = 0x00000200;

    @IntDef(value = {
            ID_LAYOUT_BASE,
            ID_LAYOUT_4x4,
            ID_LAYOUT_5x5,
            ID_LAYOUT_SIX_SEG,
            ID_LAYOUT_EIGHT_SEG,

            ID_LAYOUT_SPEAKER_RIGHT,
            ID_LAYOUT_SPEAKER_UP,
            ID_LAYOUT_SPEAKER_DOWN,
            ID_LAYOUT_SPEAKER_DUAL,

            ID_LAYOUT_PIP_UP,
            ID_LAYOUT_PIP_DOWN,
    })
    public @interface Flag {
        int GRID_BASE = ID_LAYOUT_BASE;
        int GRID_4x4 = ID_LAYOUT_4x4;
        int GRID_5x5 = ID_LAYOUT_5x5;
        int GRID_SIX_SEG = ID_LAYOUT_SIX_SEG;
        int GRID_EIGHT_SEG = ID_LAYOUT_EIGHT_SEG;
        int GRID_MASK = ID_LAYOUT_MASK;
        int SPEAKER_MASK = ID_LAYOUT_SPEAKER_MASK;
        int SPEAKER_RIGHT = ID_LAYOUT_SPEAKER_RIGHT;
        int SPEAKER_UP = ID_LAYOUT_SPEAKER_UP;
        int SPEAKER_DOWN = ID_LAYOUT_SPEAKER_DOWN;
        int SPEAKER_DUAL = ID_LAYOUT_SPEAKER_DUAL;

        int PIP_MASK = ID_LAYOUT_PIP_MASK;
        int PIP_UP = ID_LAYOUT_PIP_UP;
        int PIP_DOWN = ID_LAYOUT_PIP_DOWN;
    }
}
