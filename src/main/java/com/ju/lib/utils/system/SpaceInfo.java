/*
 * Holds a filesystem's block size and block counts, together with byte totals derived from them.
 * It can be serialised by Java serialisation or by LoganSquare, and since every field is private,
 * LoganSquare's detection policy works through the getters and setters.
 */
package com.ju.lib.utils.system;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SpaceInfo implements Serializable {
    private long blockSize;
    private long blockCount;
    private long availableCount;
    private long freeCount;
    private long total;
    private long available;

    /**
     * Leaves every field at 0, for deserialisers that fill the values through setters.
     */
    public SpaceInfo() {}

    /**
     * Derives both totals in bytes. Example: blockSize 4096 and blockCount 1000 give total
     * 4,096,000, and 250 available blocks give available 1,024,000. freeCount feeds neither
     * product, and the setters do not redo this arithmetic.
     */
    public SpaceInfo(long blockSize, long blockCount, long availableCount, long freeCount) {
        this.blockSize = blockSize;
        this.blockCount = blockCount;
        this.availableCount = availableCount;
        this.freeCount = freeCount;
        total = this.blockCount * this.blockSize;
        available = this.blockSize * this.availableCount;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public long getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(long blockCount) {
        this.blockCount = blockCount;
    }

    public long getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(long availableCount) {
        this.availableCount = availableCount;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getAvailable() {
        return available;
    }

    public void setAvailable(long available) {
        this.available = available;
    }


    public long getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(long freeCount) {
        this.freeCount = freeCount;
    }

    @Override
    public String toString() {
        return "SpaceInfo{" +
                "blockSize=" + blockSize +
                ", blockCount=" + blockCount +
                ", availableCount=" + availableCount +
                ", freeCount=" + freeCount +
                ", total=" + total +
                ", available=" + available +
                '}';
    }
}
