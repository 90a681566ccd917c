package com.solnevia.doodleview.json;

import com.prilalio.doodle.json.BooleanTypeAdapter;

/**
 * 与 com.prilalio.doodle.json.BooleanTypeAdapter 相同
 */
public class MiaBooleanTypeAdapter extends BooleanTypeAdapter {
}
