/*
 * Resolves a pairing code online and, on success, saves the bridge settings in remote mode and
 * mirrors them into the activity's host, port and token fields. A null answer shows a
 * lookup-failed toast and changes nothing. Unlike PairingTask, there is no discovery fallback and
 * no health check.
 */
package app.settings

import com.norberia.ytdl.R
import com.norberia.ytdl.SettingsActivity
import com.norberia.ytdl.bridge.OnlinePairing

class ApplyPairingTask(private val code: String, private val activity: SettingsActivity) {
    suspend fun run() {
        val r = OnlinePairing.resolve(code)
        if (r == null) {
            android.widget.Toast.makeText(activity, activity.getString(R.string.pairing_lookup_failed), android.widget.Toast.LENGTH_LONG).show()
            return
        }
        activity.settings.setBridgeHost(r.host)
        activity.settings.setBridgePort(r.port)
        activity.settings.setBridgeToken(r.token)
        activity.settings.setBridgeScheme(r.scheme)
        activity.settings.setBridgePath(r.path)
        activity.settings.setBridgeMode("remote")
        activity.host.setText(r.host)
        activity.port.setText(r.port.toString())
        activity.token.setText(r.token)
        activity.embeddedSwitch.isChecked = false
        activity.updateBridgeFields()
        android.widget.Toast.makeText(activity, activity.getString(R.string.settings_paired_ok, r.host), android.widget.Toast.LENGTH_LONG).show()
    }
}
