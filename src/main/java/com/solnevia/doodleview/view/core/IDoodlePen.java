/*
 * Configures a Paint per item, draws helpers onto a canvas using pivotX, and copies itself.
 */
package com.solnevia.doodleview.view.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IDoodlePen {

    void config(IDoodleItem item, Paint paint);

    void drawHelpers(Canvas canvas, IDoodle doodle, float pivotX);

    IDoodlePen copy();

}
