/*
 * Computes the MD5 of a string's UTF-8 bytes and formats it as hex. All three public methods share
 * the private digest step: md5 writes each byte as two nibbles, MD5 upper-cases that result, and
 * md5Custom formats the digest through BigInteger instead.
 */
package org.brirelia.core;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of UTF-8 text, written as 32 hex digits.
 */
public final class EncryptUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private EncryptUtils() {
    }

    /**
     * Lower-case hex, e.g. md5("abc") = "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5(String text) {
        byte[] digest = digest(text);
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // The mask keeps the high nibble within 0–15 even for negative bytes, whose right
            // shift fills with ones; e.g. byte −1 gives "f" and "f".
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * Upper-case hex, e.g. MD5("abc") = "900150983CD24FB0D6963F7D28E17F72".
     */
    public static String MD5(String text) {
        return md5(text).toUpperCase();
    }

    /**
     * Lower-case hex built from the digest as a positive number and left-padded with zeros to 32
     * digits; the result equals md5(text).
     */
    public static String md5Custom(String text) {
        // BigInteger drops leading zeros, so a digest whose first byte is below 0x10 yields fewer
        // than 32 digits; the loop below prepends the missing zeros.
        String hex = new BigInteger(1, digest(text)).toString(16);
        StringBuilder padded = new StringBuilder(32);
        for (int i = hex.length(); i < 32; i++) {
            padded.append('0');
        }
        return padded.append(hex).toString();
    }

    private static byte[] digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null text into the four characters "null", so null input is
            // hashed as that word instead of throwing.
            return md.digest(String.valueOf(text).getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // every Java and Android runtime ships MD5
            throw new IllegalStateException(e);
        }
    }
}
