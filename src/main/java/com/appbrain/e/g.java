package com.appbrain.e;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes length-prefixed UTF-8 strings and variable-length longs, as f reads them.
 */
public final class g {
    private final OutputStream out;

    private g(OutputStream out) {
        this.out = out;
    }

    public static g a(OutputStream out, int bufferSize) {
        return new g(new BufferedOutputStream(out, bufferSize));
    }

    public void a(String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        a((long) bytes.length);
        out.write(bytes);
    }

    /**
     * Seven bits a byte, low bits first; the high bit says that more bytes follow.
     */
    public void a(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    public void a() throws IOException {
        out.flush();
    }
}
