/*
 * Pairs this device with a bridge from a user-entered code, storing the connection in Settings and
 * reporting through the status view, a toast and the dialog. OnlinePairing is tried first. Only
 * when it returns null does the code fall back to BridgeDiscovery, which must find a bridge before
 * a token can be claimed from it. The dialog is dismissed only after a passing health check or a
 * successful claim, so it stays open for another attempt otherwise.
 */
package app.settings

import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.media.Settings
import com.norberia.ytdl.R
import com.norberia.ytdl.bridge.BridgeClient
import com.norberia.ytdl.bridge.BridgeDiscovery
import com.norberia.ytdl.bridge.OnlinePairing
import kotlinx.coroutines.CoroutineScope

class PairingTask(private val code: String, private val settings: Settings, private val statusView: TextView, private val activity: android.app.Activity, private val dialog: AlertDialog) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        val r = OnlinePairing.resolve(code)
        if (r != null) {
            // Settings are written before the health check, so a resolved bridge stays stored even
            // if the check below fails.
            settings.setBridgeHost(r.host)
            settings.setBridgePort(r.port)
            settings.setBridgeToken(r.token)
            settings.setBridgeScheme(r.scheme)
            settings.setBridgePath(r.path)
            settings.setBridgeMode("remote")
            statusView.text = activity.getString(R.string.pairing_checking_bridge)
            val client = BridgeClient(r.host, r.port, r.token, r.scheme, r.path)
            val health = client.health("")
            val msg = if (health.isFailure) activity.getString(R.string.pairing_failed, health.exceptionOrNull()?.message ?: "") else activity.getString(R.string.settings_paired_ok, r.host)
            statusView.text = msg
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            if (health.isSuccess) dialog.dismiss()
            return
        }
        // No online answer for the code: look for a bridge and claim a token from it
        val found = BridgeDiscovery.find(code)
        if (found == null) {
            statusView.text = activity.getString(R.string.pairing_lookup_failed)
            return
        }
        val claim = BridgeDiscovery.claim(found.host, found.port, code)
        if (claim.isSuccess) {
            val token = claim.getOrThrow()
            settings.setBridgeHost(found.host)
            settings.setBridgePort(found.port)
            settings.setBridgeToken(token)
            // A claimed bridge is always reached over plain http with an empty path; only the
            // token comes from the claim.
            settings.setBridgeScheme("http")
            settings.setBridgePath("")
            settings.setBridgeMode("remote")
            val msg = activity.getString(R.string.settings_paired_ok, found.host)
            statusView.text = msg
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            dialog.dismiss()
        } else {
            statusView.text = activity.getString(R.string.pairing_not_found)
        }
    }
}
