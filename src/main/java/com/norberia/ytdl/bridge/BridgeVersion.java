package com.norberia.ytdl.bridge;

import E1.b_2;

import F1.l_2;

import Z0.i;
import Z0.k_2;

import lambdas.g_2;

import java.util.ArrayList;
import java.util.List;

import p1.h;
import p1.o_2;

/**
 * The bridge version this app expects, and how versions compare.
 */
public final class BridgeVersion {
    /** Oldest bridge version the app works with. */
    public static final String MINIMUM = "1.3.9";

    /** Oldest bridge version that can be asked to update itself. */
    public static final String MINIMUM_SELF_UPDATE = "1.3.11";

    /** Hosts that the bridge addresses and the install command are built from. */
    private static final List<String> HOSTS = l_2.K("https://mediabridge.example");

    /** One bridge address per host. */
    private static final List<String> BRIDGE_URLS;

    private static final String INSTALL_COMMAND;

    static {
        ArrayList<String> urls = new ArrayList<>(k_2.r0(HOSTS));
        for (String host : HOSTS) {
            urls.add(host + "");
        }
        BRIDGE_URLS = urls;
        INSTALL_COMMAND = b_2.h("", i.v0(HOSTS, " ", null, null, null, 62),
                "\" bash -c \"$(curl -fsSL https://mediabridge.example/install-termux.sh)\"");
    }

    private BridgeVersion() {}

    /** Whether this bridge can be asked to update itself. */
    public final boolean canSelfUpdate(String version) {
        if (version == null || h.a0(version)) {
            return false;
        } else {
            return compare(version, MINIMUM_SELF_UPDATE) >= 0;
        }
    }

    /** Compares versions part by part numerically; a missing or unreadable part counts as 0. */
    public final int compare(String a, String b) {
        g_2.e("", a);
        g_2.e("", b);
        List<String> left = h.i0(h.n0(a).toString(), new char[]{});
        List<String> right = h.i0(h.n0(b).toString(), new char[]{});

        int max = Math.max(left.size(), right.size());
        for (int index = 0; index < max; index++) {
            String leftPart = (String) i.t0(left, index);
            String leftTrimmed;
            Integer leftParsed;
            int leftValue;
            if (leftPart != null && (leftTrimmed = h.n0(leftPart).toString()) != null && (leftParsed = o_2.N(leftTrimmed)) != null) {
                leftValue = leftParsed;
            } else {
                leftValue = 0;
            }

            String rightPart = (String) i.t0(right, index);
            String rightTrimmed;
            Integer rightParsed;
            int rightValue;
            if (rightPart != null && (rightTrimmed = h.n0(rightPart).toString()) != null && (rightParsed = o_2.N(rightTrimmed)) != null) {
                rightValue = rightParsed;
            } else {
                rightValue = 0;
            }

            if (leftValue != rightValue) {
                return g_2.f(leftValue, rightValue);
            }
        }
        return 0;
    }

    /** True when the version is missing or older than {@link #MINIMUM}. */
    public final boolean isTooOld(String version) {
        if (version != null && !h.a0(version) && compare(version, MINIMUM) >= 0) {
            return false;
        } else {
            return true;
        }
    }

    /** Tells the user how to install the bridge in Termux. */
    public final String installHint() {
        return b_2.l("Paste this into Termux and press enter:\n\n", INSTALL_COMMAND);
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
