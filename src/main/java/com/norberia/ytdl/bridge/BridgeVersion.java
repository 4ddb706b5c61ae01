package com.norberia.ytdl.bridge;

import kotlin.collections.CollectionsKt;

import lambdas.Checks;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * The bridge version this app expects, and how versions compare.
 */
public final class BridgeVersion {
    /** Oldest bridge version the app works with. */
    public static final String MINIMUM = "1.3.9";

    /** Oldest bridge version that can be asked to update itself. */
    public static final String MINIMUM_SELF_UPDATE = "1.3.11";

    /** Hosts that the bridge addresses and the install command are built from. */
    private static final List<String> HOSTS = CollectionsKt.listOf("https://mediabridge.example");

    /** One bridge address per host. */
    private static final List<String> BRIDGE_URLS;

    private static final String INSTALL_COMMAND;

    static {
        ArrayList<String> urls = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(HOSTS, 10));
        for (String host : HOSTS) {
            urls.add(host + "");
        }
        BRIDGE_URLS = urls;
        INSTALL_COMMAND = "" + String.join(" ", HOSTS)
                + "\" bash -c \"$(curl -fsSL https://mediabridge.example/install-termux.sh)\"";
    }

    private BridgeVersion() {}

    /** Whether this bridge can be asked to update itself. */
    public final boolean canSelfUpdate(String version) {
        if (version == null || StringsKt.isBlank(version)) {
            return false;
        } else {
            return compare(version, MINIMUM_SELF_UPDATE) >= 0;
        }
    }

    /** Compares versions part by part numerically; a missing or unreadable part counts as 0. */
    public final int compare(String a, String b) {
        Checks.checkParam("", a);
        Checks.checkParam("", b);
        List<String> left = StringsKt.split(StringsKt.trim(a).toString(), new char[]{}, false, 0);
        List<String> right = StringsKt.split(StringsKt.trim(b).toString(), new char[]{}, false, 0);

        int max = Math.max(left.size(), right.size());
        for (int index = 0; index < max; index++) {
            String leftPart = (String) CollectionsKt.getOrNull(left, index);
            String leftTrimmed;
            Integer leftParsed;
            int leftValue;
            if (leftPart != null && (leftTrimmed = StringsKt.trim(leftPart).toString()) != null && (leftParsed = StringsKt.toIntOrNull(leftTrimmed)) != null) {
                leftValue = leftParsed;
            } else {
                leftValue = 0;
            }

            String rightPart = (String) CollectionsKt.getOrNull(right, index);
            String rightTrimmed;
            Integer rightParsed;
            int rightValue;
            if (rightPart != null && (rightTrimmed = StringsKt.trim(rightPart).toString()) != null && (rightParsed = StringsKt.toIntOrNull(rightTrimmed)) != null) {
                rightValue = rightParsed;
            } else {
                rightValue = 0;
            }

            if (leftValue != rightValue) {
                return Integer.compare(leftValue, rightValue);
            }
        }
        return 0;
    }

    /** True when the version is missing or older than {@link #MINIMUM}. */
    public final boolean isTooOld(String version) {
        if (version != null && !StringsKt.isBlank(version) && compare(version, MINIMUM) >= 0) {
            return false;
        } else {
            return true;
        }
    }

    /** Tells the user how to install the bridge in Termux. */
    public final String installHint() {
        return "Paste this into Termux and press enter:\n\n" + INSTALL_COMMAND;
    }

    public final String getINSTALL_COMMAND() {
        return INSTALL_COMMAND;
    }

    /** Where the installer script comes from. */
    public static final String INSTALLER_URL = "https://mediabridge.example/install-termux.sh";

    public final List<String> getHOSTS() {
        return HOSTS;
    }

    public final List<String> getBRIDGE_URLS() {
        return BRIDGE_URLS;
    }

    public static final BridgeVersion INSTANCE = new BridgeVersion();
}
