/*
 * Holds one job's reported state as an immutable value, and derives display text and done or error
 * flags from its status string, always compared without regard to case.
 */
package com.norberia.ytdl.bridge

/**
 * The state of one job.
 */
data class JobStatus(
    val id: String,
    val status: String,
    val percent: Int,
    val title: String,
    val artist: String,
    val error: String,
    val hasFile: Boolean,
    val parts: Boolean = false,
    val savedAt: String = "",
    val audioExt: String = "",
    val thumbnail: String = "",
    val note: String = "",
    val needsCookies: Boolean = false
) {
    /** A friendlier state for display. */
    val displayState: String get() = when {
        status.equals("done", ignoreCase = true) -> "done"
        // An error status shows its error text when there is one, so "Error" with a blank error
        // displays "failed".
        status.equals("error", ignoreCase = true) -> if (error.isBlank()) "failed" else error
        status.equals("searching", ignoreCase = true) -> "searching"
        else -> status
    }

    val isDone: Boolean get() = status.equals("done", ignoreCase = true)
    val isError: Boolean get() = status.equals("error", ignoreCase = true)
}
