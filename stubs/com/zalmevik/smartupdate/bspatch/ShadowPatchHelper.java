// Stand-in for the Patcher native library behind PatchHelper: applies a bsdiff patch (BSDIFF40:
// bzip2-packed control, diff and extra blocks) to the old file and writes the new one.
package com.zalmevik.smartupdate.bspatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(PatchHelper.class)
public class ShadowPatchHelper {
    private static final int ERROR_IO = -1;
    private static final int ERROR_CORRUPT = -2;

    @Implementation
    protected void __constructor__(android.content.Context context) {
        // the real constructor loads the native library; getInstance keeps the context
    }

    @Implementation
    protected int applyPatch(String oldApkPath, String newApkPath, String patchPath) {
        try {
            byte[] old = Files.readAllBytes(Paths.get(oldApkPath));
            byte[] patch = Files.readAllBytes(Paths.get(patchPath));
            Files.write(Paths.get(newApkPath), bspatch(old, patch));
            return 0;
        } catch (IOException e) {
            return ERROR_IO;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return ERROR_CORRUPT;
        }
    }

    private static long offtin(byte[] b, int at) {
        long y = b[at + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = y * 256 + (b[at + i] & 0xff);
        }
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }

    private static InputStream block(byte[] patch, long from, long length) throws IOException {
        return new BZip2CompressorInputStream(new ByteArrayInputStream(patch, (int) from, (int) length));
    }

    static byte[] bspatch(byte[] old, byte[] patch) throws IOException {
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("not a bsdiff patch");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
            throw new IllegalArgumentException("bad header");
        }
        byte[] out = new byte[(int) newSize];
        try (DataInputStream ctrl = new DataInputStream(block(patch, 32, ctrlLen));
             DataInputStream diff = new DataInputStream(block(patch, 32 + ctrlLen, diffLen));
             DataInputStream extra = new DataInputStream(block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen))) {
            byte[] triple = new byte[24];
            int newPos = 0;
            long oldPos = 0;
            while (newPos < newSize) {
                ctrl.readFully(triple);
                long add = offtin(triple, 0);
                long copy = offtin(triple, 8);
                long seek = offtin(triple, 16);
                if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
                    throw new IllegalArgumentException("bad control");
                }
                diff.readFully(out, newPos, (int) add);
                for (int i = 0; i < add; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        out[newPos + i] += old[(int) (oldPos + i)];
                    }
                }
                newPos += add;
                oldPos += add;
                extra.readFully(out, newPos, (int) copy);
                newPos += copy;
                oldPos += seek;
            }
        }
        return out;
    }
}
