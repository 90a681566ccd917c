/*
 * Draws a progress bar in two passes: a dark grey track over the whole view, then a blue rectangle
 * from the left edge whose width is curnum divided by total, times the view's width.
 */
package tv.quaritix.android.appupdate.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress bar: draws curnum of total as a filled part of its width.
 */
public class CommonInfoBar extends View {
    /**
     * These fields are public and only read in onDraw, so after setting them a caller has to
     * invalidate the view to see the change.
     */
    public long curnum;
    public long total;
    private final Paint mTrack = new Paint();
    private final Paint mProgress = new Paint();

    public CommonInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrack.setColor(Color.DKGRAY);
        mProgress.setColor(Color.rgb(0x2e, 0x8b, 0xf0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mTrack);
        // With total at 0 or below, only the track is drawn and nothing is divided. The min caps
        // the fill at the full width: 150 of 100 gives 1.
        if (total > 0) {
            float done = Math.min(1f, (float) curnum / total);
            canvas.drawRect(0, 0, width * done, height, mProgress);
        }
    }
}
