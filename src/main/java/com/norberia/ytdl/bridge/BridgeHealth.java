/*
 * Provides a singleton that reads the bridge's health text. outdatedYtDlpMessage first looks for
 * the literal outdated flag, and only if that flag is present uses value() to pull two field
 * values by regex into a fixed three-line message for the user.
 */
package com.norberia.ytdl.bridge;

import kotlin.collections.CollectionsKt;

import app.util.AppUtils;

import lambdas.Checks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

/** Reads the bridge's health answer. */
public final class BridgeHealth {
    private static final String DEFAULT_MIN = "";
    public static final BridgeHealth INSTANCE = new BridgeHealth();

    private BridgeHealth() {
    }

    /** Reads one field's value out of the health body. */
    private final String value(String body, String field) {
        // The field name is placed into a regex; the method returns capture group 1 of the first
        // match, or null when nothing matches or the pattern has no group 1.
        String pattern = "\"" + field + "";
        Checks.checkParam("pattern", pattern);
        Pattern compile = Pattern.compile(pattern);
        Checks.checkValue("compile(...)", compile);
        Checks.checkParam("input", body);

        Matcher matcher = compile.matcher(body);
        Checks.checkValue("matcher(...)", matcher);

        MatchResult match = AppUtils.findMatch(matcher, 0, body);

        if (match == null) {
            return null;
        } else {
            return (String) CollectionsKt.getOrNull(match.getGroupValues(), 1);
        }
    }

    /**
     * Explains why downloads fail when the bridge reports its yt-dlp as outdated.
     *
     * @return the message, when the bridge reports yt-dlp as outdated, and otherwise null.
     */
    public final String outdatedYtDlpMessage(String health) {
        // Null, blank text, or a body without this exact flag text returns null; the check is a
        // literal substring match, so any other spacing around the colon is not recognised.
        if (health != null && !StringsKt.isBlank(health) && health.contains("\"yt_dlp_outdated\": true")) {

            String minimum = value(health, "");

            String min;
            if (minimum == null) {
                // A missing minimum falls back to DEFAULT_MIN, and a missing installed version is
                // shown as "unknown".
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
