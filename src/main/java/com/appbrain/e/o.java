package com.appbrain.e;

import java.io.IOException;

/**
 * Thrown by the reader on data it can't read: truncated input or a malformed number.
 */
public class o extends IOException {
    public o(String message) {
        super(message);
    }
}
