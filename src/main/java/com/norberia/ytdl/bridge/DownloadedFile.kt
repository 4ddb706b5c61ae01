package com.norberia.ytdl.bridge

import java.io.File

/** A downloaded file and the name the server gave it. */
data class DownloadedFile(val file: File, val serverName: String) {
    /** The lower-case extension of [serverName], or an empty string if it has none. */
    val extension: String get() = serverName.substringAfterLast('.', "").lowercase()
}
