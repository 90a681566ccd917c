package com.solnevia.doodleview.net;

/**
 * 与 com.prilalio.doodle.net.JsonUtil 相同
 */
public class JsonUtil extends com.prilalio.doodle.net.JsonUtil {
}
