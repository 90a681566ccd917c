package com.fenmevik.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.util.Slog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The Silo Data Provider {@link ContentProvider} API represents a shared repository of data containing persistent
 * information about the Silos available for hardware devices controlled by the system.
 *
 * @hide This is an internal system API, please do not utilize it directly.
 *
 */

public class SiloDataContract {

    public static final String AUTHORITY = "com.fenmevik.data.silodata";

    public static final Uri AUTHORITY_URI =
            Uri.parse("content://" + AUTHORITY);

    private static final boolean DEBUG = false;
    private static final String TAG = SiloDataContract.class.getSimpleName();

    public static class Silos {
        public static final String TABLE_NAME = "silos";
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

        /** Content URI suffix used to query all silos. **/
        public static final String CONTENT_URI_QUERY_ALL_SUFFIX = "query_all";

        /** Content URI suffix used to reset the Silos to their defaults. **/
        public static final String CONTENT_URI_RESET_TO_DEFAULT_SUFFIX = "reset_to_default";

        /** Content URI suffix used to move a Silo's position. **/
        public static final String CONTENT_URI_MOVE_POSITION = "move_position";

        /** Content URI suffix used to query the thumbnail of a specified Silo.
         * @See Silos.getBitmapFromParcelableFileDescriptor */
        public static final String CONTENT_URI_THUMBNAIL_SUFFIX = "thumbnail";

        /** Content URI suffix used to query the icon of a specified Silo.
         * @See Silos.getBitmapFromParcelableFileDescriptor */
        public static final String CONTENT_URI_ICON_SUFFIX = "icon";

        /**
         * A utility API to retrieve a {@link Bitmap} object from a
         * {@link ParcelFileDescriptor} object.
         *
         * <p>The data starts with a 12 byte header (width, height and
         * {@link Bitmap.Config} ordinal, each an int), followed by the pixel data.
         *
         * @param descriptor
         *            The {@link ParcelFileDescriptor} object holding the bitmap data.
         *            It is closed by this method.
         * @return A {@link Bitmap} object created from the image data packaged
         *         into the {@link ParcelFileDescriptor}
         *         object, or {@code null} if an error occurred.
         */
        public static Bitmap getBitmapFromParcelableFileDescriptor(ParcelFileDescriptor descriptor) {
            Bitmap bitmap = null;
            FileInputStream fileInput = null;

            // A null descriptor returns before the try, so nothing is closed for it.
            if (descriptor == null) {
                Slog.w(TAG, "Null descriptor, getBitmapFromParcelableFileDescriptor() "
                        + "returning null.");
                return null;
            }

            // Three ints of four bytes each. ByteBuffer reads them big-endian by default, so the
            // writer must store width, height and format in that order and byte order.
            ByteBuffer header = ByteBuffer.allocate(12);
            int bitmap_dimension_byte_size = Integer.SIZE / Byte.SIZE * 2; // width + height
            int bitmap_format_byte_size = Integer.SIZE / Byte.SIZE;        // format
            int bitmap_head_byte_size = bitmap_dimension_byte_size + bitmap_format_byte_size;

            try {
                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                // The pixel payload is whatever follows the 12-byte header in the shared memory
                // region. For example, a 40,012-byte region leaves 40,000 bytes for pixels.
                int bitmap_blob_size =
                        MemoryFile.getSize(fileDescriptor) - bitmap_head_byte_size;
                if (bitmap_blob_size < 0) {
                    Slog.e(TAG, "Insufficient data available (size: "
                            + (bitmap_blob_size + bitmap_head_byte_size)
                            + "), getBitmapFromParcelableFileDescriptor() returning null.");
                    return null;
                }
                fileInput = new FileInputStream(fileDescriptor);

                // This is sized from the reported region size. If the stream delivers more bytes
                // than MemoryFile.getSize reported, put throws BufferOverflowException, which is
                // not caught here.
                ByteBuffer bitmapData = ByteBuffer.allocate(bitmap_blob_size);

                byte[] buffer = new byte[4096];
                int amountRead = 0;
                int header_offset = 0;
                // The first 12 bytes read go to the header and the rest go to the pixel buffer,
                // even when the header is split across reads. With a 4096-byte first read, 12
                // bytes go to the header and 4084 to the pixels.
                while ((amountRead = fileInput.read(buffer)) != -1) {
                    if (header_offset != bitmap_head_byte_size) {
                        int headerRemaining = bitmap_head_byte_size - header_offset;
                        if (headerRemaining >= amountRead) {
                            header.put(buffer, 0, amountRead);
                            header_offset+=amountRead;
                        } else {
                            header.put(buffer, 0, headerRemaining);
                            header_offset += headerRemaining;
                            bitmapData.put(buffer, headerRemaining, amountRead - headerRemaining);
                        }
                    } else {
                        bitmapData.put(buffer, 0, amountRead);
                    }
                }

                // A stream that ends before 12 bytes leaves the header incomplete, even though the
                // reported size passed the earlier check.
                if (header_offset != bitmap_head_byte_size) {
                    Slog
                        .e(TAG, "Insufficient header bytes read,"
                            + " (expected " + bitmap_head_byte_size
                            + "), getBitmapFromParcelableFileDescriptor() returning null.");
                    return null;
                }

                // Resets the position left by the puts so the three getInt calls read from byte 0.
                header.rewind();

                int bitmap_width = header.getInt();
                int bitmap_height = header.getInt();
                int bitmap_format = header.getInt();
                // The format is an ordinal of Bitmap.Config, so the writer and this reader must
                // agree on the enum's order. Out-of-range values are rejected below.
                Bitmap.Config[] configs = Bitmap.Config.values();
                if (bitmap_format < 0 || bitmap_format >= configs.length) {
                    Slog.e(TAG, "Unknown bitmap format: " + bitmap_format
                            + ", getBitmapFromParcelableFileDescriptor() returning null.");
                    return null;
                }
                Bitmap.Config config = configs[bitmap_format];

                // Moves back to the start so the pixel copy begins at the first payload byte.
                bitmapData.rewind();
                // 32 bits per pixel, except for RGB_565
                int bitmap_pixel_size = 4;
                if (config == Bitmap.Config.RGB_565) {
                    bitmap_pixel_size = 2;
                }

                // Zero or negative dimensions cannot form a Bitmap and are rejected.
                if (bitmap_width > 0 && bitmap_height > 0) {
                    // The product is computed as a long so large dimensions cannot overflow int.
                    // For example, 1920 x 1080 x 4 gives 8,294,400 bytes, which must not exceed
                    // the payload.
                    long bitmap_data_size =
                            (long) bitmap_width * bitmap_height * bitmap_pixel_size;
                    if (bitmap_blob_size < bitmap_data_size) {
                        Slog.e(TAG, "Cannot build the Bitmap, not enough data is available"
                                        + " (required: " + bitmap_data_size
                                        + ", available: " + bitmap_blob_size
                                        + "), getBitmapFromParcelableFileDescriptor()"
                                        + " eturning null.");
                        return null;
                    }

                    bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, config);
                    // Capping the limit makes the copy consume exactly width x height x pixel size
                    // bytes and ignore any trailing payload. The cast cannot truncate because the
                    // value is at most bitmap_blob_size, which is an int.
                    bitmapData.limit((int) bitmap_data_size);
                    bitmap.copyPixelsFromBuffer(bitmapData);
                } else {
                    Slog.e(TAG, "Width: " + bitmap_width + ", Height: " + bitmap_height + "\n"
                            + "getBitmapFromParcelableFileDescriptor() returning null.");
                    return null;
                }
            } catch (IOException e) {
                Slog.e(TAG, "Problem while retrieving the thumbnail bitmap from file descriptor", e);
                return null;
            } finally {
                // Runs on every return inside the try, so the descriptor and the stream over it
                // are closed on error paths too. Close failures are ignored.
                try {
                    descriptor.close();
                } catch (IOException e) {
                }
                try {
                    if (fileInput != null) {
                        fileInput.close();
                    }
                } catch (IOException e) {
                }
            }
            return bitmap;
        }

        public static class Columns {
            public static final String _ID = "_id";
            public static final String NAME = "name";
            public static final String TYPE = "type";
            public static final String COMPONENT = "component";
            public static final String INPUT_SOURCE_ID = "input_source_id";
            public static final String PREDEFINED = "predefined";
            public static final String HIDDEN = "hidden";
            public static final String SUPPORT_TILE_TRANSITION = "support_tile_transition";
            public static final String MOVABLE = "movable";
            public static final String DELETABLE = "deletable";
            public static final String USER_MODE = "user_mode";
            public static final String TILE_POSITION = "tile_position";
            public static final String DISPLAY_LABEL = "display_label";
            public static final String CUSTOM_LABEL = "custom_label";
        }
    }

    public static class CustomLabels {
        public static final String TABLE_NAME = "custom_labels";
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
    }

    public static class MostRecentInputs {
        public static final String TABLE_NAME = "most_recent_inputs";
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
    }

    public enum ProgrammableSiloKeys {
        /**
         * Red programmable key
         */
        RED,

        /**
         * Yellow programmable key
         */
        YELLOW,

        /**
         * Green programmable key
         */
        GREEN,

        /**
         * Blue programmable key
         */
        BLUE;

        /** @hide */
        public static final String TABLE_NAME = "programmable_silo_keys";

        /**
         * The content:// style URI used to access a specific
         * programmable keys silo data.
         * @hide
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

        /** @hide **/
        public static class Columns {
            public static final String _ID = "_id";
            public static final String SILO_KEY = "silo_key";
            public static final String SILO_NAME = "silo_name";
            public static final String DEFAULT_SILO_NAME = "default_silo_name";
        }
    }
}
