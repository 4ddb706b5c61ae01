/*
 * Provides a singleton whose fingerprint normalizes the pairing code before hashing it, so
 * different spellings of one code, e.g. "ab-12" and "AB 12", give the same fingerprint.
 */
package com.norberia.ytdl.bridge;

import lambdas.Checks;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Normalizes pairing codes and derives a short fingerprint from them.
 */
public final class PairCode {

    /**
     * Upper-cases the code, drops dashes, spaces and tabs, and refuses any character outside the
     * alphabet.
     */
    public final String normalize(String text) {
        Checks.checkParam("text", text);
        StringBuilder sb = new StringBuilder();
        // Locale.ROOT keeps upper-casing independent of the device language. The alphabet lacks I,
        // L, O and U, so those letters, like any other character not listed, throw
        // IllegalArgumentException; empty input gives an empty string.
        String upperCase = text.toUpperCase(Locale.ROOT);
        Checks.checkValue("toUpperCase(...)", upperCase);

        for (int i = 0; i < upperCase.length(); i++) {
            char ch = upperCase.charAt(i);

            if (ch != '-' && ch != ' ' && ch != '\t') {
                if ("0123456789ABCDEFGHJKMNPQRSTVWXYZ".indexOf(ch) < 0) {
                    throw new IllegalArgumentException("That code has a letter that is not in it");
                }

                sb.append(ch);
            }
        }

        String result = sb.toString();
        Checks.checkValue("toString(...)", result);
        return result;
    }

    /** A short SHA-256 based fingerprint of the normalized code. */
    public final String fingerprint(String pairing) throws NoSuchAlgorithmException {
        Checks.checkParam("code", pairing);
        MessageDigest instance = MessageDigest.getInstance("SHA-256");

        // US-ASCII is enough because normalize only lets digits and capital letters through; an
        // invalid code throws from normalize before any hashing.
        byte[] bytes = normalize(pairing).getBytes(StandardCharsets.US_ASCII);

        Checks.checkValue("getBytes(...)", bytes);
        byte[] digest = instance.digest(bytes);
        StringBuilder sb = new StringBuilder();

        for (byte b : digest) {
            // b & 255 turns the signed byte into a value from 0 to 255, e.g. -1 becomes 255,
            // before it is formatted.
            sb.append(String.format("", Arrays.copyOf(new Object[]{Integer.valueOf(b & 255)},
                    1)));
        }

        // The first 16 characters of the formatted digest become the fingerprint.
        String substring = sb.substring(0, 16);
        Checks.checkValue("substring(...)", substring);
        return substring;
    }

    private PairCode() {
    }

    private static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    public static final PairCode INSTANCE = new PairCode();
}
