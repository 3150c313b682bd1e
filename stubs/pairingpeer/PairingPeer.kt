// Stand-in for the nearby pairing device (the phone whose wireless debugging advertises the pairing
// service). The real device is not rebuilt: this peer listens on loopback and accepts each pairing
// connection, so MainActivity.startPairing can reach it in runs and tests.
package pairingpeer

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class PairingPeer {
    private var server: ServerSocket? = null

    /** Listens on 127.0.0.1:[port] (0 picks a free port) and returns the port in use. */
    fun start(port: Int = 0): Int {
        val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server = socket
        thread(isDaemon = true, name = "pairing-peer") {
            while (!socket.isClosed) {
                try {
                    socket.accept().close()
                } catch (e: IOException) {
                    // Closed by stop().
                }
            }
        }
        return socket.localPort
    }

    fun stop() {
        server?.close()
        server = null
    }
}

fun main(args: Array<String>) {
    val port = PairingPeer().start(args.firstOrNull()?.toInt() ?: 0)
    println("Pairing peer listening on 127.0.0.1:$port")
    Thread.currentThread().join()
}
