package app.settings

import android.widget.Toast
import com.norberia.ytdl.MainActivity
import app.ytdlp.YtDlpInstaller

internal class YtDlpUpdateToast(private val activity: MainActivity) {
    suspend fun run() {
        val newVersion =
            YtDlpInstaller.updateYtDlp(activity)

        if (newVersion == null) {
            return
        }

        Toast.makeText(activity, "yt-dlp is now $newVersion", Toast.LENGTH_SHORT).show()
    }
}
