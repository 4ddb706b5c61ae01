/*
 * Holds static package-name catalogues for music, video and browser apps and helpers for building
 * a list of detected apps. knownApps is built once when the class loads, keeping the package and
 * label pairs in the order written, and is a shared mutable ArrayList. addDetected fills a
 * caller-owned LinkedHashMap keyed by package name, and getAppLabel supplies labels from
 * PackageManager without letting a lookup failure escape.
 */
package app.media;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;

public abstract class AppCatalog {
    public static final List<String> musicPackages = ArraysKt.asList(new String[]{"com.google.android.apps.youtube.music", "app.revanced.android.youtube.music"});
    /**
     * Unlike musicPackages, these are lowercase name fragments rather than full package names.
     */
    public static final List<String> musicHints = ArraysKt.asList(new String[]{"youtube.music", "youtubemusic", "openmusic", "venom", "music.youtube", "tubemusic"});
    public static final ArrayList<Pair<String, String>> knownApps;

    static {
        // Labels repeat across packages, for example "Edge" for both com.microsoft.emmx and
        // com.microsoft.msedge, so the package name, not the label, identifies an entry.
        Iterable entries = ArraysKt.asList(new Pair[]{new Pair("com.spotify.music", "Spotify"), new Pair("com.apple.android.music", "Apple Music"), new Pair("com.google.android.apps.youtube.music", "YouTube Music"), new Pair("app.revanced.android.youtube.music", "YouTube Music (ReVanced)"), new Pair("com.google.android.youtube", "YouTube"), new Pair("com.deezer.android.app", "Deezer"), new Pair("com.tidal.hifi", "Tidal"), new Pair("com.soundcloud.android", "SoundCloud"), new Pair("com.pandora.android", "Pandora"), new Pair("com.amazon.mp3", "Amazon Music"), new Pair("com.qobuz.music", "Qobuz"), new Pair("com.musixmatch.music", "Musixmatch"), new Pair("com.mixcloud.player", "Mixcloud"), new Pair("com.google.android.music", "Google Play Music"), new Pair("com.htc.music", "HTC Music"), new Pair("com.samsung.android.app.music", "Samsung Music"), new Pair("com.sec.android.app.smusic", "Samsung Music"), new Pair("com.oneplus.music", "OnePlus Music"), new Pair("com.miui.player", "Mi Music"), new Pair("com.opera.music", "Opera Music"), new Pair("com.maxmpz.audioplayer", "Poweramp"), new Pair("com.neutroncode.mp", "Neutron"), new Pair("org.videolan.vlc", "VLC"), new Pair("com.mxtech.videoplayer.ad", "VLC"), new Pair("com.android.chrome", "Chrome"), new Pair("com.chrome.beta", "Chrome Beta"), new Pair("com.chrome.dev", "Chrome Dev"), new Pair("com.mozilla.firefox", "Firefox"), new Pair("org.mozilla.fenix", "Firefox Nightly"), new Pair("com.microsoft.emmx", "Edge"), new Pair("com.microsoft.msedge", "Edge"), new Pair("com.brave.browser", "Brave"), new Pair("com.opera.browser", "Opera"), new Pair("com.opera.mini.native", "Opera Mini"), new Pair("com.vivaldi.browser", "Vivaldi"), new Pair("com.duckduckgo.mobile.android", "DuckDuckGo"), new Pair("com.sec.android.app.sbrowser", "Samsung Internet"), new Pair("org.torproject.torbrowser", "Tor Browser"), new Pair("com.UCMobile.intl", "UC Browser"), new Pair("com.UCMobile.browser", "UC Browser"), new Pair("com.kiwibrowser.browser", "Kiwi Browser"), new Pair("com.yandex.browser", "Yandex Browser"), new Pair("com.yandex.browser.lite", "Yandex Browser"), new Pair("com.mmbox.xbrowser", "X Browser"), new Pair("com.oupeng.cm.browser", "CM Browser")});
        ArrayList list = new ArrayList<>();
        for (Object entry : entries) {
            // Keep only entries with a non-blank label
            if (!StringsKt.isBlank((CharSequence) ((Pair) entry).getSecond())) {
                list.add(entry);
            }
        }
        knownApps = list;
    }

    /**
     * First insertion wins: a later call with a package already in the map is ignored even if its
     * label or isKnown differs, and the LinkedHashMap keeps first-seen order. For example, adding
     * com.spotify.music as "Spotify" and then as "Other" leaves one entry labelled "Spotify". A
     * call for which isBlank is true on the package name adds nothing.
     */
    public static final void addDetected(LinkedHashMap linkedHashMap, String packageName, String label, boolean isKnown) {
        if (StringsKt.isBlank(packageName) || linkedHashMap.containsKey(packageName)) {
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
            labelOrFailure = ResultKt.createFailure(th);
        }
        String packageName = applicationInfo.packageName;
        // Only a Failure result is replaced by the package name; a label string that loaded
        // successfully passes through unchanged.
        if (labelOrFailure instanceof Result.Failure) {
            labelOrFailure = packageName;
        }
        return (String) labelOrFailure;
    }
}
