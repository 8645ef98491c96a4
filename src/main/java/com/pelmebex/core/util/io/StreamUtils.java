/*
 * Static helpers that read an InputStream or Reader fully into memory, copy one stream into
 * another through a 4096-element buffer, close streams while discarding IOException, and fetch a
 * URL's body as text. Text reads go from the byte stream through an InputStreamReader in the
 * chosen charset into a StringBuilderWriter. Byte reads go through copy into a
 * ByteArrayOutputStream. The copy and read helpers never close the streams they are given;
 * fetchText opens and closes its own.
 */
package com.pelmebex.core.util.io;

import com.pelmebex.core.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;

public class StreamUtils {
    public static final char fileSeparator = File.separatorChar;
    public static final String lineSeparator;

    static {
        // The separator is taken from what PrintWriter.println actually writes into a small
        // in-memory buffer, so it matches the platform's line ending, for example "\n" or "\r\n".
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        lineSeparator = buf.toString();
        out.close();
    }
    public static void closeQuietly(InputStream input) {
        closeQuietly((Closeable)input);
    }

    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable)output);
    }

    /**
     * Null is ignored and an IOException from close is dropped, so this can sit in a finally block
     * without hiding an earlier exception; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            ;
        }
    }


    /**
     * Reads until end of stream and leaves the input open.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * Uses the platform default charset, so non-ASCII bytes can decode differently between
     * devices.
     */
    public static String readToString(InputStream input) throws IOException {
        return readToString(input, Charset.defaultCharset());
    }

    public static String readToString(InputStream input, Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        copyToWriter(input, sw, encoding);
        return sw.toString();
    }



    public static String fetchText(URI uri) throws IOException {
        // Only this overload logs the request; the charset and URL overloads do not.
        LogUtils.debug("request", "Requesting " + uri.toString());
        return fetchText(uri, Charset.defaultCharset());
    }

    public static String fetchText(URI uri, Charset charset) throws IOException {
        // URI.toURL throws IllegalArgumentException for a relative URI and MalformedURLException
        // when no handler exists for its scheme.
        return fetchText(uri.toURL(), Charsets.toCharset(charset));
    }

    public static String fetchText(URL url) throws IOException {
        return fetchText(url, Charset.defaultCharset());
    }

    public static String fetchText(URL url, Charset charset) throws IOException {
        // The stream is closed in finally so it is released even when decoding fails; an exception
        // thrown by close itself would replace one from the read.
        InputStream is = url.openStream();

        String text;
        try {
            text = readToString(is, charset);
        } finally {
            is.close();
        }

        return text;
    }
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLong(input, output);
        // Counts above Integer.MAX_VALUE are reported as -1, although every byte is still copied;
        // callers that need sizes over 2 GiB must use copyLong.
        if(count > 2147483647L) {
            return -1;
        } else {
            return (int)count;
        }
    }

    public static long copyLong(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        return copyWithBuffer(input, output, buffer);
    }

    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0L;

        int n;
        // read returns -1 only at end of stream, so a return of 0 simply loops again; the total
        // grows by n after each write.
        for(; -1 != (n = input.read(buffer)); count += (long)n) {
            output.write(buffer, 0, n);
        }

        return count;
    }


    public static void copyToWriter(InputStream input, Writer output, Charset inputEncoding) throws IOException {
        // The reader is never closed, so the underlying InputStream stays open for the caller.
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(inputEncoding));
        copy(in, output);
    }

    public static int copy(Reader input, Writer output) throws IOException {
        long count = copyLong(input, output);
        // Same -1 rule as the byte copy, but here the count is in chars, not bytes.
        if(count > 2147483647L) {
            return -1;
        } else {
            return (int)count;
        }
    }

    public static long copyLong(Reader input, Writer output) throws IOException {
        char[] buffer = new char[4096];
        return copyWithBuffer(input, output, buffer);
    }

    public static long copyWithBuffer(Reader input, Writer output, char[] buffer) throws IOException {
        long count = 0L;

        int n;
        for(; -1 != (n = input.read(buffer)); count += (long)n) {
            output.write(buffer, 0, n);
        }

        return count;
    }

}
