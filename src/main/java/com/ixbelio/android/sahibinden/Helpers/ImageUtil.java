package com.ixbelio.android.sahibinden.Helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtil {
    private static final String TAG = "IxbeLio";

    /**
     * Buffers the whole download in memory before decoding. decodeByteArray returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap getImageBitmap(URL url) throws Exception {
        Bitmap bm = null;
        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            is = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(baos);
            copy(is, bos);
            bos.flush();
            final byte[] imageData = baos.toByteArray();
            bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (IOException e) {
            throw e;
        } finally {
            // Each stream is closed separately and close errors are only logged, so a failure
            // closing one still lets the other close.
            closeStream(is);
            closeStream(bos);
        }
        return bm;
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Copies until read returns -1. The streams stay open for the caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        // available() may be 0 before data arrives; a zero-length buffer would never reach end of stream
        byte[] b = new byte[Math.max(in.available(), 1024)];

        while (true) {
            int read = in.read(b);
            if (read == -1) {
                break;
            }

            out.write(b, 0, read);
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream. A read or write failure reaches the caller,
     * so a partial copy is not taken for a complete one. Neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (; ; ) {
            // Read bytes from input stream

            int count = is.read(bytes, 0, buffer_size);
            if (count == -1) {
                break;
            }

            // Write bytes to output stream
            os.write(bytes, 0, count);
        }
    }
}
