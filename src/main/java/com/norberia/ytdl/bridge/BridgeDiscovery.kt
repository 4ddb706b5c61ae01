package com.norberia.ytdl.bridge

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * How the phone finds the bridge without the bridge's address being typed.
 * Two ways, tried in order: a call out that every bridge on the Wi-Fi
 * answers, and a look around the local subnet. Both end the same way, in
 * checking the bridge's fingerprint against the one in the pairing code.
 */
object BridgeDiscovery {

    private const val TAG = "BridgeDiscovery"
    const val DEFAULT_PORT = 8765
    private const val PROBE = "norberia-pair-v1"

    data class Found(val host: String, val port: Int, val fingerprint: String)

    /**
     * Ask the Wi-Fi for bridges and settle for the one whose fingerprint
     * matches the pairing code's. Returns null if none of the answers do.
     */
    suspend fun find(code: String, port: Int = DEFAULT_PORT): Found? {
        val wanted = try {
            PairCode.INSTANCE.fingerprint(code)
        } catch (e: Throwable) {
            return null
        }

        broadcast(wanted, port)?.let { return it }

        // Nothing answered the call out, so look around the subnet instead.
        Log.i(TAG, "no bridge answered the call out, looking around instead")
        return scan(wanted, port)
    }

    /**
     * Send the call out to each broadcast address, then take the answers
     * until either one with the right fingerprint turns up or the wait runs
     * out.
     */
    private suspend fun broadcast(wanted: String, port: Int): Found? = withContext(Dispatchers.IO) {
        val socket = DatagramSocket()
        try {
            socket.broadcast = true
            socket.soTimeout = 2500

            for (target in broadcastAddresses()) {
                try {
                    val data = PROBE.toByteArray()
                    socket.send(DatagramPacket(data, data.size, target, port))
                } catch (e: Throwable) {
                    Log.w(TAG, "the call out did not reach $target", e)
                }
            }

            val deadline = System.currentTimeMillis() + 3_000
            val buffer = ByteArray(2048)
            while (System.currentTimeMillis() < deadline) {
                val packet = DatagramPacket(buffer, buffer.size)
                val found = runCatching {
                    socket.receive(packet)
                    parse(buffer.copyOf(packet.length))
                }.getOrNull()
                if (found != null && found.fingerprint == wanted) return@withContext found
            }
            null
        } finally {
            socket.close()
        }
    }

    /**
     * The addresses the call out is sent to: the limited broadcast and each
     * of the phone's own IPv4 addresses with its last byte set to 255.
     */
    internal fun broadcastAddresses(): List<InetAddress> {
        val targets = mutableListOf<InetAddress>()
        runCatching { targets += InetAddress.getByName("255.255.255.255") }
        for (addr in localAddresses()) {
            val raw = addr.address
            if (raw.size != 4) continue
            raw[3] = 0xFF.toByte()
            runCatching { targets += InetAddress.getByAddress(raw) }
        }
        return targets
    }

    /** This phone's own non-loopback IPv4 addresses. */
    private fun localAddresses(): List<InetAddress> = buildList {
        try {
            val ifaces = NetworkInterface.getNetworkInterfaces()
            while (ifaces.hasMoreElements()) {
                val iface = ifaces.nextElement()
                val addrs = iface.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (addr is Inet4Address && !addr.isLoopbackAddress) add(addr)
                }
            }
        } catch (e: Throwable) {
            Log.w(TAG, "the phone's own addresses could not be found", e)
        }
    }

    /** Every address from .1 to .254 beside each of the phone's own IPv4 addresses. */
    internal fun neighbours(): List<InetAddress> = buildList {
        for (addr in localAddresses()) {
            val raw = addr.address
            if (raw.size != 4) continue
            for (host in 1..254) {
                val next = raw.copyOf()
                next[3] = host.toByte()
                runCatching { add(InetAddress.getByAddress(next)) }
            }
        }
    }

    /** Asks the neighbours 32 at a time and returns the first that matches. */
    private suspend fun scan(wanted: String, port: Int): Found? {
        for (batch in neighbours().chunked(32)) {
            val hits = coroutineScope {
                batch.map { host -> async(Dispatchers.IO) { ask(host, port, wanted) } }
                    .awaitAll()
            }
            hits.firstOrNull { it != null }?.let { return it }
        }
        return null
    }

    /**
     * Asks one address whether it is a bridge answering with the given
     * fingerprint. Null if it is not or cannot be reached.
     */
    internal fun ask(host: InetAddress, port: Int, wanted: String): Found? {
        val conn = try {
            (URL("http://${host.hostAddress}:$port/pair/info")
                .openConnection() as HttpURLConnection)
        } catch (e: Throwable) {
            return null
        }
        return try {
            conn.connectTimeout = 1_200
            conn.readTimeout = 1_500
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val o = JSONObject(body)
            Found(
                host = o.optString("host").ifBlank { host.hostAddress!! },
                port = o.optInt("port", port),
                fingerprint = o.optString("h"),
            ).takeIf { it.fingerprint == wanted }
        } catch (e: Throwable) {
            null
        } finally {
            conn.disconnect()
        }
    }

    internal fun parse(bytes: ByteArray): Found? = try {
        val o = JSONObject(String(bytes))
        Found(
            host = o.optString("host"),
            port = o.optInt("port", DEFAULT_PORT),
            fingerprint = o.optString("h"),
        )
    } catch (e: Throwable) {
        null
    }

    /**
     * Calls `/pair/claim` and returns the token it hands back, or the error
     * that stopped it.
     */
    suspend fun claim(host: String, port: Int, code: String): Result<String> =
        withContext(Dispatchers.IO) {
            val conn = try {
                (URL(
                    "http://$host:$port/pair/claim" +
                        "?code=${URLEncoder.encode(code, "UTF-8")}"
                ).openConnection() as HttpURLConnection)
            } catch (e: Throwable) {
                return@withContext Result.failure(e)
            }
            try {
                conn.connectTimeout = 8_000
                conn.readTimeout = 8_000
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val token = JSONObject(body).optString("token")
                if (token.isBlank()) {
                    Result.failure(IllegalArgumentException(
                        "The bridge did not give a key"))
                } else {
                    Result.success(token)
                }
            } catch (e: Throwable) {
                Result.failure(e)
            } finally {
                conn.disconnect()
            }
        }
}
