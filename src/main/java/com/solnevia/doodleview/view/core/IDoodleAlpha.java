/*
 * Configures a Paint for a given doodle item and can return a copy of itself.
 */
package com.solnevia.doodleview.view.core;

import android.graphics.Paint;

public interface IDoodleAlpha {

    void config(IDoodleItem item, Paint paint);

    IDoodleAlpha copy();

}
