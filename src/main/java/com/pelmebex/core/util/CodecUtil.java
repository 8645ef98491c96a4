/*
 * Byte helpers that drain a stream, hex-encode bytes, DES-decrypt a buffer and gunzip a buffer.
 * gunzip wraps the data in a GZIPInputStream and passes it to readAllBytes, which closes whatever
 * stream it is given, even when reading fails.
 */
package com.pelmebex.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CodecUtil {

    /**
     * Reads in 1 KB chunks until read returns 0 or -1, and always closes in, so the caller hands
     * over ownership of the stream.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        byte[] result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int n = in.read(buffer);
                if (n <= 0)
                    break;
                bos.write(buffer, 0, n);
            }
            bos.close();

            result = bos.toByteArray();
        } finally {
            in.close();
        }
        return result;
    }

    /**
     * Produces upper-case hex, two characters per byte; for example, bytes 0x0A and 0xFF give
     * 0AFF. The & 0x0f masks undo sign extension on negative bytes, and null gives an empty
     * string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null)
            return "";
        final String hexDigit = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(hexDigit.charAt((bytes[i] >> 4) & 0x0f)).append(hexDigit.charAt(bytes[i] & 0x0f));
        }

        return sb.toString();
    }

    /**
     * Cipher.getInstance("DES") uses the provider's default mode and padding. The key is the
     * string's bytes in the platform default charset; DESKeySpec takes the first 8 and throws
     * InvalidKeyException if there are fewer.
     */
    public static final byte[] desDecrypt(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DES");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * Throws IOException when the data is not a valid gzip stream.
     */
    public static final byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        return readAllBytes(gzip);
    }

}
