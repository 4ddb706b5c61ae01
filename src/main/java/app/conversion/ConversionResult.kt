package app.conversion

data class ConversionResult(val ok: Boolean, val message: String? = null, val bytes: Long = 0L) {
    // Java callers pass the default-args mask as a fourth argument, always with the default values filled in.
    constructor(ok: Boolean, message: String?, bytes: Long, mask: Int) : this(ok, message, bytes)
}
