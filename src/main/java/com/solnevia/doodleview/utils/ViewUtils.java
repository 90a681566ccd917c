package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.ViewUtils 相同
 */
public class ViewUtils extends com.prilalio.doodle.utils.ViewUtils {
}
