/*
 * Turns typed pairing text into a Pairing: decode maps Crockford base32 to bytes, then parse
 * checks the checksum and the version byte before reading fields whose layout is chosen by the
 * address-form byte at index 1. Every failure surfaces as IllegalArgumentException carrying a
 * message meant for the user.
 */
package com.norberia.ytdl.bridge

import java.io.ByteArrayOutputStream

/**
 * Reads a pairing code: Crockford base32 text that holds a version byte,
 * an address form, the port, a token and a trailing checksum byte.
 */
object PairingCode {
    data class Pairing(
        val host: String,
        val port: Int,
        val token: String,
        /** 'http' or 'https'. */
        val scheme: String = "http",
        /** Path prefix, read only from the extended form; empty otherwise. */
        val path: String = "",
    )

    // Crockford base32: no I, L, O, U.
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    private fun decode(code: String): ByteArray {
        val out = ByteArrayOutputStream()
        var bits = 0
        var value = 0
        for (ch in code.trim().uppercase()) {
            if (ch == '-' || ch == ' ' || ch == '\t') continue
            val idx = ALPHABET.indexOf(ch)
            require(idx >= 0) { "That code has a letter that is not in it" }
            // Each character adds 5 bits; once 8 or more are buffered, the top 8 are written out
            // and the rest are kept. So two characters give one byte with 2 bits left over, and
            // any trailing bits short of 8 are dropped.
            value = value shl 5 or idx
            bits += 5
            if (bits >= 8) {
                out.write((value shr (bits - 8)) and 0xff)
                bits -= 8
                value = value and ((1 shl bits) - 1)
            }
        }
        return out.toByteArray()
    }

    /** Parse the pairing code. Throws if it cannot be read. */
    fun parse(text: String): Pairing {
        val bytes = decode(text)
        require(bytes.size >= 15) { "That code is too short" }
        val body = bytes.copyOf(bytes.size - 1)
        // The last byte must equal the sum of all earlier bytes modulo 256.
        val checksum = body.sum() and 0xff
        require(checksum == (bytes.last().toInt() and 0xff)) {
            "That code has a letter wrong, or a dash missing"
        }

        require((bytes[0].toInt() and 0xff) == 1) {
            "That code is from a newer version of Melodeck"
        }
        val hostType = bytes[1].toInt() and 0xff
        val host: String
        var p: Int
        if (hostType == 4) {
            // Form 4 holds four raw bytes shown as dotted decimal; for example, 192,168,0,5 gives
            // 192.168.0.5.
            host = (2..5).joinToString(".") { (bytes[it].toInt() and 0xff).toString() }
            p = 6
        } else if (hostType == 6) {
            // Form 6 holds a length byte, then that many bytes of host text.
            val n = bytes[2].toInt() and 0xff
            host = String(bytes, 3, n)
            p = 3 + n
        } else if (hostType == 7) {
            // The extended form: scheme, host, port, path, then the token.
            val secure = (bytes[2].toInt() and 0xff) == 1
            val hostLen = bytes[3].toInt() and 0xff
            val got = String(bytes, 4, hostLen)
            val lp = 4 + hostLen
            // Ports are two bytes, high byte first, so 0x1F,0x90 gives 8080.
            val port = ((bytes[lp].toInt() and 0xff) shl 8) or (bytes[lp + 1].toInt() and 0xff)
            val pathLen = bytes[lp + 2].toInt() and 0xff
            val path = String(bytes, lp + 3, pathLen)
            return Pairing(got, port, bytes.copyOfRange(lp + 3 + pathLen, bytes.size - 1)
                .joinToString("") { "%02X".format(it) }, if (secure) "https" else "http", path)
        } else {
            throw IllegalArgumentException("That code is not one of ours")
        }
        val port = ((bytes[p].toInt() and 0xff) shl 8) or (bytes[p + 1].toInt() and 0xff)
        p += 2
        // Everything after the port, up to the checksum byte, becomes the token, written as
        // uppercase hex with two digits per byte.
        val token = bytes.copyOfRange(p, bytes.size - 1)
            .joinToString("") { "%02X".format(it) }
        return Pairing(host, port, token)
    }
}
