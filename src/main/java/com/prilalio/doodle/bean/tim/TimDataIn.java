/*
 * Incoming payload whose vectors stay raw JsonObjects, not decoded into vector classes.
 */
package com.prilalio.doodle.bean.tim;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * json读入, 矢量不具体解析
 */
public class TimDataIn extends TimDataBase {
    public List<JsonObject> vectors;
}
