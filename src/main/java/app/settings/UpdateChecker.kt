package app.settings

import androidx.appcompat.app.AlertDialog
import app.update.FindLatestReleaseJob
import app.update.UpdateClickListener
import com.norberia.ytdl.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateChecker(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        val currentVersion =
            try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            } catch (e: Throwable) {
                0
            }

        val releases = activity.settings.customFeedUrl
        val values =
            if (releases.isBlank()) emptyList() else listOf(releases)
        val job = withContext(Dispatchers.IO) { FindLatestReleaseJob(values).run() }

        if (job == null) {
            return
        }

        if (job.versionCode > currentVersion) {
            val message =
                buildString {
                    append("NorbeRia ${job.versionName} is out.\n\n")
                    job.notes.trim().let {
                        if (it.isNotEmpty()) {
                            append(it).append("\n\n")
                        }
                    }

                    append("Download it?")
                }

            val builder = AlertDialog.Builder(activity)

            builder.setTitle("A newer NorbeRia")
            builder.setMessage(message)
            builder.setPositiveButton("Download", UpdateClickListener(activity, job))

            builder.setNegativeButton("Later", null)
            builder.create().show()
        }
    }
}
