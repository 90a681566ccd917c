/*
 * Builds a binary animation script in a fixed-size direct ByteBuffer whose ints and floats use the
 * device's native byte order. Each draw method appends one record made of a length prefix, an
 * opcode and fields, and it pads any name string with zeros to a multiple of 4 bytes. The methods
 * return this so that calls can be chained. Call getScript once to get the finished bytes, then
 * call clear before building the next script.
 */
package com.fenmevik.system_server.library;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AnimationScriptBuilder {
    private static final String TAG = "ScriptBuilder";

    /**
     * Opcode written after each record's length prefix to tell which kind of record follows.
     */
    private static final int DRAW_SURFACE = 103;
    private static final int DRAW_CARD = 104;
    private static final int DRAW_LIVE_SURFACE = 105;
    private static final int DRAW_LIVE_SURFACE_BY_NAME = 106;

    /**
     * Four (u, v) pairs, one per quad corner. ROTATE_90_TEXCOORDS holds the same pairs shifted by
     * one corner.
     */
    public static final float[][] DEFAULT_TEXCOORDS = { { 0, 1 }, { 0, 0 }, { 1, 0 }, { 1, 1 } };

    public static final float[][] ROTATE_90_TEXCOORDS = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1} };

    private ByteBuffer buffer;

    public AnimationScriptBuilder() {
        this(2048);
    }

    public AnimationScriptBuilder(int bufferSize) {
        // The capacity is fixed, so a script larger than bufferSize throws BufferOverflowException
        // instead of growing the buffer.
        buffer = ByteBuffer.allocateDirect(bufferSize);
        buffer.order(ByteOrder.nativeOrder());
    }

    public ByteBuffer getScript() {
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void clear() {
        ((Buffer) buffer).clear();
    }

    public AnimationScriptBuilder drawSurface(String name, int xpos, int ypos, int width,
            int height, int layer, boolean isFilter, byte alpha, boolean wrap, float[][] texCoords) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] nameBytes = name.getBytes();

        int length = 4 + 4 + 24; // length + opcode + body
        // This is the name length in 4-byte words, rounded up: 5 bytes gives 4/4+1 = 2 words (8
        // bytes). An empty name gives (-1)/4+1 = 1, so 4 zero bytes are still written.
        int namePadding = (nameBytes.length - 1) / 4 + 1;
        length += namePadding * 4; // name bytes

        // 8 floats for texcoords
        int totalLength = length + 32;

        int pos = buffer.position();

        buffer.putInt(totalLength);
        buffer.putInt(DRAW_SURFACE);
        buffer.putInt(xpos);
        buffer.putInt(ypos);
        buffer.putInt(width);
        buffer.putInt(height);
        buffer.putInt(layer);

        buffer.put(isFilter ? (byte) 1 : 0); // filterFramebuffer
        buffer.put(alpha);
        buffer.put(wrap ? (byte) 1 : 0); // wrapWithDirtyRegion
        buffer.put((byte) 0); // alignment padding

        // texCoords must have at least four rows of two values, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            buffer.putFloat(texCoords[i][0]);
            buffer.putFloat(texCoords[i][1]);
        }

        // write surface string
        buffer.putInt(nameBytes.length);
        buffer.put(nameBytes);
        
        // pad the name to a multiple of 4 bytes
        for (int padded = namePadding * 4; padded > nameBytes.length; padded--) {
            buffer.put((byte) 0);
        }

        // Compares the bytes written after the prefix with the size it declares, and only logs
        // when they differ.
        assertSize(length + 32, pos);

        return this;
    }

    public AnimationScriptBuilder drawCard(String cardId, float rotate, int xpos, int ypos,
            byte alpha) {
        byte[] nameBytes = cardId.getBytes();

        int length = 4 + 4 + 16;
        int namePadding = (nameBytes.length - 1) / 4 + 1;
        length += namePadding * 4;

        int pos = buffer.position();

        buffer.putInt(length);
        buffer.putInt(DRAW_CARD);
        buffer.putFloat(rotate);
        buffer.putInt(xpos);
        buffer.putInt(ypos);
        // The byte alpha is widened to a 4-byte int, with sign extension.
        buffer.putInt(alpha);

        // write card id string
        buffer.putInt(nameBytes.length);
        buffer.put(nameBytes);
        
        for (int padded = namePadding * 4; padded > nameBytes.length; padded--) {
            buffer.put((byte) 0);
        }

        assertSize(length, pos);

        return this;
    }

    private void assertSize(int expected, int startPos) {
        // Subtracting 4 leaves out the length prefix, so the result can be compared with the value
        // the prefix holds.
        int size = buffer.position() - startPos - 4; // remove the length itself
        if (size != expected) {
            Log.e(TAG, "write size! expected " + (buffer.position() - startPos) + " actual is "
                    + expected);
        }
    }

    public AnimationScriptBuilder drawLiveSurface(int layer, int xpos, float radians, int width,
            int height) {
        int pos = buffer.position();

        // Fixed-size record: the opcode plus five 4-byte fields gives 24 bytes after the prefix,
        // with no string.
        buffer.putInt(4 + 4 + 16);
        buffer.putInt(DRAW_LIVE_SURFACE);
        buffer.putInt(layer);
        buffer.putInt(xpos);
        buffer.putFloat(radians);
        buffer.putInt(width);
        buffer.putInt(height);

        assertSize(4 + 4 + 16, pos);

        return this;
    }

    public AnimationScriptBuilder drawLiveSurfaceByName(String name, int xpos, int ypos, int width,
            int height) {
        byte[] nameBytes = name.getBytes();

        int length = 4 + 4 + 16;
        int namePadding = (nameBytes.length - 1) / 4 + 1;
        length += namePadding * 4;

        int pos = buffer.position();

        // Writes the opcode, four ints and the length-prefixed padded name, and assertSize checks
        // the bytes written against length.
        buffer.putInt(length);
        buffer.putInt(DRAW_LIVE_SURFACE_BY_NAME);
        buffer.putInt(xpos);
        buffer.putInt(ypos);
        buffer.putInt(width);
        buffer.putInt(height);
        buffer.putInt(nameBytes.length);
        buffer.put(nameBytes);
        
        for (int padded = namePadding * 4; padded > nameBytes.length; padded--) {
            buffer.put((byte) 0);
        }

        assertSize(length, pos);

        return this;
    }
}
