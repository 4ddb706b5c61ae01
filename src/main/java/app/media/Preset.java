/*
 * Enumerates the download presets, each pairing a key stored in preferences with a display label,
 * a description and a flag marking video output.
 */
package app.media;

public enum Preset {
    AUDIO_M4A("audio_m4a", "Audio \u00b7 M4A 256 kbps", "Best quality audio re-encoded to M4A. Plays in any Android music app.", false),
    AUDIO_OPUS("audio_opus", "Audio \u00b7 Opus 160 kbps", "Smaller files, great quality. AAC fallback if Opus is unavailable.", false),
    AUDIO_MP3("audio_mp3", "Audio \u00b7 MP3 192 kbps", "Maximum compatibility. Made on the phone, in the app itself.", false),
    AUDIO_ORIGINAL("audio_original", "Audio \u00b7 Original quality", "Keeps the source codec untouched (no re-encode, fastest).", false),
    VIDEO_1080("video_1080", "Video \u00b7 1080p", "Music video at up to 1080p, muxed with the best audio track.", true),
    VIDEO_720("video_720", "Video \u00b7 720p", "Music video at up to 720p. Smaller files.", true),
    VIDEO_2160("video_2160", "Video \u00b7 4K", "Music video at up to 2160p. Large files.", true);

    public final String description;
    /**
     * Settings.getPreset matches the stored string against this key, so renaming a key makes
     * previously saved selections fall back to AUDIO_M4A.
     */
    public final String key;
    public final String label;
    /**
     * True for the three video presets and false for every audio preset.
     */
    public final boolean video;

    Preset(String key, String label, String description, boolean video) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.video = video;
    }
}
