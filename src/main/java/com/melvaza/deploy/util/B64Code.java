package com.melvaza.deploy.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64 encoding and decoding of strings (ISO-8859-1 characters),
 * used for obscured passwords in configuration files.
 */
public class B64Code {

    private static final String kCharset = "ISO-8859-1";

    public B64Code() {
    }

    /**
     * @return the Base64 encoding of s
     */
    public static String encode(String s) throws UnsupportedEncodingException {
        // Each char up to 255 becomes one byte, e.g. "ab" encodes to "YWI="; chars above 255
        // cannot round-trip.
        return new String(Base64.getEncoder().encode(s.getBytes(kCharset)), kCharset);
    }

    /**
     * @return the string decoded from the Base64 text s
     * @throws IllegalArgumentException if s is not valid Base64
     */
    public static String decode(String s) {
        try {
            // Base64 text is ASCII, so reading it as ISO-8859-1 is exact.
            return new String(Base64.getDecoder().decode(s.getBytes(kCharset)), kCharset);
        }
        catch (UnsupportedEncodingException e) {
            // Rethrown unchecked so callers need not catch it.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
