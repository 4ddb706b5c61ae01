/*
 * Handles the setup wizard's buttons by action code: it moves between steps or opens system
 * settings screens, and finishing stores seen_intro before closing the wizard.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import com.norberia.ytdl.SetupActivity

/** The wizard's buttons: 0 back, 1 skip, 2 next (finish on DONE), 3 DONE-step button, 4 battery exemption, 5 notification access. */
class SetupClickListener(private val activity: SetupActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val steps = SetupStep.values()
        when (action) {
            // Back needs a current step after the first, because the step before ordinal 0 is
            // outside the array.
            0 -> activity.showStep(steps[activity.step.ordinal - 1])
            2 -> if (activity.step != SetupStep.DONE) activity.showStep(steps[activity.step.ordinal + 1]) else finish()
            4 -> activity.startActivity(Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName)))
            5 -> activity.startActivity(Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            else -> finish()
        }
    }

    private fun finish() {
        // seen_intro is stored before closing, so a later home screen does not start the wizard
        // again.
        activity.settings.prefs.edit().putBoolean("seen_intro", true).apply()
        activity.finish()
    }
}
