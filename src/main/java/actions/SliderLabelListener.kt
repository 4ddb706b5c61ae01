/*
 * Redraws the three slider labels whenever a slider moves, then writes the moved slider's progress
 * to the preferences under the key that its index selects.
 */
package actions

import android.widget.SeekBar
import android.widget.TextView
import com.norberia.ytdl.SettingsActivity

/** Refreshes the three slider labels and stores the moved slider's value (index 0, 1 or 2). */
class SliderLabelListener(
    private val activity: SettingsActivity,
    private val minDurationLabel: TextView, private val minDurationSeek: SeekBar,
    private val dedupeLabel: TextView, private val dedupeSeek: SeekBar,
    private val playbackLabel: TextView, private val playbackSeek: SeekBar,
    private val index: Int,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // All three label and slider pairs are passed, whichever slider moved.
        SettingsActivity.updateSliderLabels(minDurationLabel, minDurationSeek, dedupeLabel, dedupeSeek, playbackLabel, playbackSeek)
        val edit = activity.settings.prefs.edit()
        // Index 0 and 1 store progress as an int. Index 2, or any other value, stores milliseconds
        // as a long: progress 30 becomes 30000 under min_playback_ms.
        when (index) {
            0 -> edit.putInt("min_duration_sec", progress)
            1 -> edit.putInt("dedupe_hours", progress)
            else -> edit.putLong("min_playback_ms", progress * 1000L)
        }.apply()
    }

    /**
     * Only progress changes store anything; starting and stopping a touch do nothing.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
