package com.norberia.ytdl.bridge

/** Whether a cookie jar is available, and its source. */
data class CookieStatus(val available: Boolean, val source: String)
