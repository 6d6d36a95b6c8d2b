package com.appbrain.c;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    /**
     * Closes the stream, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
