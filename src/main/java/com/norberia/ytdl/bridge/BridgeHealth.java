package com.norberia.ytdl.bridge;

import Z0.i;

import app.util.b_2;

import lambdas.g_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import p1.e_2;
import p1.h;

/** Reads the bridge's health answer. */
public final class BridgeHealth {
    private static final String DEFAULT_MIN = "";
    public static final BridgeHealth INSTANCE = new BridgeHealth();

    private BridgeHealth() {
    }

    /** Reads one field's value out of the health body. */
    private final String value(String body, String field) {
        String pattern = "\"" + field + "";
        g_2.e("pattern", pattern);
        Pattern compile = Pattern.compile(pattern);
        g_2.d("compile(...)", compile);
        g_2.e("input", body);

        Matcher matcher = compile.matcher(body);
        g_2.d("matcher(...)", matcher);

        e_2 match = b_2.a(matcher, 0, body);

        if (match == null) {
            return null;
        } else {
            return (String) i.t0(match.a(), 1);
        }
    }

    /**
     * Explains why downloads fail when the bridge reports its yt-dlp as outdated.
     *
     * @return the message, when the bridge reports yt-dlp as outdated, and otherwise null.
     */
    public final String outdatedYtDlpMessage(String health) {
        if (health != null && !h.a0(health) && h.T(health, "\"yt_dlp_outdated\": true", false)) {

            String minimum = value(health, "");

            String min;
            if (minimum == null) {
                min = DEFAULT_MIN;
            } else {
                min = minimum;
            }

            String installed = value(health, "");
            return "" + (installed == null ? "unknown" : installed) + " is too old for YouTube (needs " + min + " or newer).\n" +
                    "Every download will fail with \"HTTP Error 403: Forbidden\" until it is updated.\n" +
                    "Run the setup script in Termux - it updates yt-dlp and restarts the bridge.";
        } else {
            return null;
        }
    }
}
