/*
 * Plain holder for maximum, free and total memory figures, stored as floats.
 */
package com.zalmevik.conference.engine.model;

public class MemoryInfo {
    public float maxMemory;
    public float freeMemory;
    public float totalMemory;
}
