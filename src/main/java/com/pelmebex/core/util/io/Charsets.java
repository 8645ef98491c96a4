package com.pelmebex.core.util.io;

import java.nio.charset.Charset;

/**
 * Charset helpers for StreamUtils.
 */
public class Charsets {

    /**
     * The given charset, or the platform default when it is null.
     */
    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }
}
