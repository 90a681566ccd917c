package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.Util 相同
 */
public class Util extends com.prilalio.doodle.utils.Util {
}
