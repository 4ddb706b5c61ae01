package app.ytdlp

import android.content.Context
import android.util.Log
import app.media.Settings
import com.chaquo.python.Python
import com.chaquo.python.android.AndroidPlatform
import java.io.File

/** The bridge that runs inside the app, in Chaquopy's Python (module norberia_embedded). */
object BridgeState {
    private const val TAG = "EmbeddedBridge"

    @Volatile
    var ready: Boolean = false
        private set

    /** Starts the embedded bridge once on 127.0.0.1 and the embedded port; true when it runs. */
    @JvmStatic
    @Synchronized
    fun start(context: Context): Boolean {
        if (ready) return true
        val app = context.applicationContext
        val port = Settings.get(app).endpoint.second
        ready = runCatching {
            if (!Python.isStarted()) Python.start(AndroidPlatform(app))
            module().callAttr("start", port, File(app.filesDir, "bridge").absolutePath)
        }.onFailure { Log.e(TAG, "the bridge inside the app could not be started", it) }.isSuccess
        if (ready) Log.i(TAG, "the bridge inside the app started on 127.0.0.1:$port")
        return ready
    }

    /** The yt-dlp version the embedded bridge uses. */
    fun installedVersion(): String = module().callAttr("version").toString()

    private fun module() = Python.getInstance().getModule("norberia_embedded")
}
