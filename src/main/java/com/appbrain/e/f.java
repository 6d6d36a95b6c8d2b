package com.appbrain.e;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what g writes. Data it can't read throws o.
 */
public final class f {
    private final DataInputStream in;

    private f(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public static f a(InputStream in) {
        return new f(in);
    }

    public String i() throws IOException {
        long length = d();
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new o("bad string length " + length);
        }
        byte[] bytes = new byte[(int) length];
        try {
            in.readFully(bytes);
        } catch (EOFException e) {
            throw new o("truncated string");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public long d() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new o("truncated number");
            }
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new o("malformed number");
    }
}
