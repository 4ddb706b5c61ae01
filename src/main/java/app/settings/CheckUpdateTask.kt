/*
 * Compares the installed versionCode with the newest release found by FindLatestReleaseJob and
 * writes the verdict into the activity's update label. The lookup runs on Dispatchers.IO, while
 * the label is set back on the calling context.
 */
package app.settings

import app.update.FindLatestReleaseJob
import com.norberia.ytdl.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckUpdateTask(private val activity: SettingsActivity) {
    suspend fun run() {
        // If the package info cannot be read, current is 0, so any release found counts as newer.
        val current = runCatching { activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode }.getOrDefault(0)
        val endpoint = activity.settings.getCustomFeedUrl()
        // A blank endpoint yields an empty URL list rather than a list holding a blank string.
        val urls = if (endpoint.isBlank()) emptyList() else listOf(endpoint)
        val latest = withContext(Dispatchers.IO) {
            FindLatestReleaseJob(urls).run()
        }
        activity.updateLabel.text = when {
            latest == null -> "Could not reach the release feed. Is this phone online?"
            latest.versionCode > current -> "NorbeRia ${latest.versionName} is available. Open the app's home screen to download it."
            else -> {
                val version = runCatching {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
                }.getOrDefault("") ?: ""
                "You are on the newest build (" + version + ")."
            }
        }
    }
}
