package sorting

import app.media.DetectedApp

/** Orders detected apps by label, ignoring case; the int is the merged-comparator selector and is unused. */
class AppLabelComparator(@Suppress("UNUSED_PARAMETER") mode: Int) : Comparator<DetectedApp> {
    override fun compare(a: DetectedApp, b: DetectedApp) = a.label.compareTo(b.label, ignoreCase = true)
}
