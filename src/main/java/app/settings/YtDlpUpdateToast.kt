package app.settings

import android.widget.Toast
import com.norberia.ytdl.MainActivity
import app.ytdlp.YtDlpInstaller
import kotlinx.coroutines.CoroutineScope

internal class YtDlpUpdateToast(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        val newVersion =
            YtDlpInstaller.updateYtDlp(activity)

        if (newVersion == null) {
            return
        }

        Toast.makeText(activity, "yt-dlp is now $newVersion", Toast.LENGTH_SHORT).show()
    }
}
