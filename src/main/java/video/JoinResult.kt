/*
 * Holds a success flag and a reason string.
 */
package video

data class JoinResult(val ok: Boolean, val reason: String)
