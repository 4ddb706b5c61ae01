/*
 * Holds static package-name catalogues for music, video and browser apps and helpers for building
 * a list of detected apps. knownApps is built once when the class loads, keeping the package and
 * label pairs in the order written, and is a shared mutable ArrayList. addDetected fills a
 * caller-owned LinkedHashMap keyed by package name, and getAppLabel supplies labels from
 * PackageManager without letting a lookup failure escape.
 */
package app.media;

import F1.l_2;

import Z0.j_2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import p1.h;

import Y0.c_2;

import Y0.d_2;

public abstract class AppCatalog {
    public static final List musicPackages = j_2.q0(new String[]{"com.google.android.apps.youtube.music", "app.revanced.android.youtube.music"});
    /**
     * Unlike musicPackages, these are lowercase name fragments rather than full package names.
     */
    public static final List musicHints = j_2.q0(new String[]{"youtube.music", "youtubemusic", "openmusic", "venom", "music.youtube", "tubemusic"});
    public static final ArrayList knownApps;

    static {
        // Labels repeat across packages, for example "Edge" for both com.microsoft.emmx and
        // com.microsoft.msedge, so the package name, not the label, identifies an entry.
        Iterable entries = j_2.q0(new c_2[]{new c_2("com.spotify.music", "Spotify"), new c_2("com.apple.android.music", "Apple Music"), new c_2("com.google.android.apps.youtube.music", "YouTube Music"), new c_2("app.revanced.android.youtube.music", "YouTube Music (ReVanced)"), new c_2("com.google.android.youtube", "YouTube"), new c_2("com.deezer.android.app", "Deezer"), new c_2("com.tidal.hifi", "Tidal"), new c_2("com.soundcloud.android", "SoundCloud"), new c_2("com.pandora.android", "Pandora"), new c_2("com.amazon.mp3", "Amazon Music"), new c_2("com.qobuz.music", "Qobuz"), new c_2("com.musixmatch.music", "Musixmatch"), new c_2("com.mixcloud.player", "Mixcloud"), new c_2("com.google.android.music", "Google Play Music"), new c_2("com.htc.music", "HTC Music"), new c_2("com.samsung.android.app.music", "Samsung Music"), new c_2("com.sec.android.app.smusic", "Samsung Music"), new c_2("com.oneplus.music", "OnePlus Music"), new c_2("com.miui.player", "Mi Music"), new c_2("com.opera.music", "Opera Music"), new c_2("com.maxmpz.audioplayer", "Poweramp"), new c_2("com.neutroncode.mp", "Neutron"), new c_2("org.videolan.vlc", "VLC"), new c_2("com.mxtech.videoplayer.ad", "VLC"), new c_2("com.android.chrome", "Chrome"), new c_2("com.chrome.beta", "Chrome Beta"), new c_2("com.chrome.dev", "Chrome Dev"), new c_2("com.mozilla.firefox", "Firefox"), new c_2("org.mozilla.fenix", "Firefox Nightly"), new c_2("com.microsoft.emmx", "Edge"), new c_2("com.microsoft.msedge", "Edge"), new c_2("com.brave.browser", "Brave"), new c_2("com.opera.browser", "Opera"), new c_2("com.opera.mini.native", "Opera Mini"), new c_2("com.vivaldi.browser", "Vivaldi"), new c_2("com.duckduckgo.mobile.android", "DuckDuckGo"), new c_2("com.sec.android.app.sbrowser", "Samsung Internet"), new c_2("org.torproject.torbrowser", "Tor Browser"), new c_2("com.UCMobile.intl", "UC Browser"), new c_2("com.UCMobile.browser", "UC Browser"), new c_2("com.kiwibrowser.browser", "Kiwi Browser"), new c_2("com.yandex.browser", "Yandex Browser"), new c_2("com.yandex.browser.lite", "Yandex Browser"), new c_2("com.mmbox.xbrowser", "X Browser"), new c_2("com.oupeng.cm.browser", "CM Browser")});
        ArrayList list = new ArrayList<>();
        for (Object entry : entries) {
            // Keep only entries with a non-blank label
            if (!h.a0((CharSequence) ((c_2) entry).b)) {
                list.add(entry);
            }
        }
        knownApps = list;
    }

    /**
     * First insertion wins: a later call with a package already in the map is ignored even if its
     * label or isKnown differs, and the LinkedHashMap keeps first-seen order. For example, adding
     * com.spotify.music as "Spotify" and then as "Other" leaves one entry labelled "Spotify". A
     * call for which h.a0 is true on the package name adds nothing.
     */
    public static final void addDetected(LinkedHashMap linkedHashMap, String packageName, String label, boolean isKnown) {
        if (h.a0(packageName) || linkedHashMap.containsKey(packageName)) {
            return;
        }
        linkedHashMap.put(packageName, new DetectedApp(packageName, label, isKnown));
    }

    // Falls back to the package name when the label cannot be loaded
    public static String getAppLabel(PackageManager packageManager, ApplicationInfo applicationInfo) {
        Object labelOrFailure;
        // Any Throwable, errors included, is caught here, so a failing label lookup never
        // propagates to the caller.
        try {
            labelOrFailure = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Throwable th) {
            labelOrFailure = l_2.z(th);
        }
        String packageName = applicationInfo.packageName;
        // Only a d_2 result is replaced by the package name; a label string that loaded
        // successfully passes through unchanged.
        if (labelOrFailure instanceof d_2) {
            labelOrFailure = packageName;
        }
        return (String) labelOrFailure;
    }
}
