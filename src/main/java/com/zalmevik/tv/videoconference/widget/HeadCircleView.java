/*
 * Text view that paints a filled circle behind its text, using a color from the circleTint
 * attribute or from setCircleTint.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.tv.videoconference.R;

public class HeadCircleView extends AppCompatTextView {
    private Paint paint;
    float circleRadius = 100f;
    private int color;
    float centerX;
    float centerY;

    public HeadCircleView(Context context) {
        this(context, null);
    }

    public HeadCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadCircle);
        String circleTint = typedArray.getString(R.styleable.HeadCircle_circleTint);
        typedArray.recycle();
        // Without the attribute, color stays 0, which is fully transparent, so no circle shows
        // until setCircleTint is called. Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        if(circleTint!=null) {
            color = Color.parseColor(circleTint);
        }
        init();
    }

    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setCircleTint(int color){
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        //要画圆形的语句，参数为圆心横坐标，圆心纵坐标，圆心半径，画笔
        centerX = getWidth()/2;
        centerY = getHeight()/2;
        circleRadius = centerX;

        canvas.drawCircle(centerX, centerY, circleRadius, paint);
        // super is called after the circle so that the text is painted over it.
        super.onDraw(canvas);
    }
}
