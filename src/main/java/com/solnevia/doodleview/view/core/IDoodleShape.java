/*
 * Reports a kind string, configures a Paint per item, draws helpers onto a canvas and copies
 * itself.
 */
package com.solnevia.doodleview.view.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IDoodleShape {

    String getKind();

    void config(IDoodleItem item, Paint paint);

    void drawHelpers(Canvas canvas, IDoodle doodle);

    IDoodleShape copy();

}
