package com.norberia.ytdl.bridge;

import lambdas.g_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import p1.a_2;
import p1.h;

/**
 * Normalizes pairing codes and derives a short fingerprint from them.
 */
public final class PairCode {

    /**
     * Upper-cases the code, drops dashes, spaces and tabs, and refuses any character outside the
     * alphabet.
     */
    public final String normalize(String text) {
        g_2.e("text", text);
        StringBuilder sb = new StringBuilder();
        String upperCase = text.toUpperCase(Locale.ROOT);
        g_2.d("toUpperCase(...)", upperCase);

        for (int i = 0; i < upperCase.length(); i++) {
            char ch = upperCase.charAt(i);

            if (ch != '-' && ch != ' ' && ch != '\t') {
                if (h.X("0123456789ABCDEFGHJKMNPQRSTVWXYZ", ch, 0, false, 6) < 0) {
                    throw new IllegalArgumentException("That code has a letter that is not in it");
                }

                sb.append(ch);
            }
        }

        String result = sb.toString();
        g_2.d("toString(...)", result);
        return result;
    }

    /** A short SHA-256 based fingerprint of the normalized code. */
    public final String fingerprint(String pairing) throws NoSuchAlgorithmException {
        g_2.e("code", pairing);
        MessageDigest instance = MessageDigest.getInstance("SHA-256");

        byte[] bytes = normalize(pairing).getBytes(a_2.b);

        g_2.d("getBytes(...)", bytes);
        byte[] digest = instance.digest(bytes);
        StringBuilder sb = new StringBuilder();

        for (byte b : digest) {
            sb.append(String.format("", Arrays.copyOf(new Object[]{Integer.valueOf(b & 255)},
                    1)));
        }

        String substring = sb.substring(0, 16);
        g_2.d("substring(...)", substring);
        return substring;
    }

    private PairCode() {
    }

    private static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    public static final PairCode INSTANCE = new PairCode();
}
