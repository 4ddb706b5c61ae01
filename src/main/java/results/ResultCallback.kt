package results

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.settings.ImportCookiesTask
import com.norberia.ytdl.SettingsActivity
import kotlinx.coroutines.launch

/** Imports the cookie jar the document picker returned; a cancelled pick does nothing. */
class ResultCallback(private val activity: SettingsActivity) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        if (result != null) activity.lifecycleScope.launch { ImportCookiesTask(activity, result).run() }
    }
}
