/*
 * Outgoing payload whose vectors are BoardVector objects serialized as they are.
 */
package com.prilalio.doodle.bean.tim;

import com.prilalio.doodle.bean.vector.BoardVector;

import java.util.List;

/**
 * json写出
 */
public class TimDataOut extends TimDataBase {
    public List<BoardVector> vectors;
}
