/*
 * Callback told which property of a doodle item changed, passed as one of the PROPERTY_ codes,
 * which run from 1 to 9.
 */
package com.solnevia.doodleview.view.core;

public interface IDoodleItemListener {

    int PROPERTY_SCALE = 1;
    int PROPERTY_ROTATE = 2;
    int PROPERTY_PIVOT_X = 3;
    int PROPERTY_PIVOT_Y = 4;
    int PROPERTY_SIZE = 5;
    int PROPERTY_COLOR = 6;
    int PROPERTY_LOCATION = 7;
    int PROPERTY_ALPHA = 8;
    int PROPERTY_BG = 9;

    void onPropertyChanged(int property);

}
