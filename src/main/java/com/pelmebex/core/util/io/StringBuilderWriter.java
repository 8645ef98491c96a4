/*
 * Writer that appends everything into an in-memory StringBuilder and hands back the text from
 * toString. close and flush do nothing, so the writer can still be written to and read after it is
 * closed.
 */
package com.pelmebex.core.util.io;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    public void close() {
    }

    public void flush() {
    }

    /**
     * Null strings and arrays are skipped, while the append overloads pass null on to
     * StringBuilder, which appends the text "null".
     */
    public void write(String value) {
        if(value != null) {
            this.builder.append(value);
        }

    }

    public void write(char[] value, int offset, int length) {
        if(value != null) {
            this.builder.append(value, offset, length);
        }

    }

    public Writer append(char value) {
        this.builder.append(value);
        return this;
    }

    public Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    public Writer append(CharSequence value, int start, int end) {
        this.builder.append(value, start, end);
        return this;
    }

    public String toString() {
        return this.builder.toString();
    }
}
