package util

import java.net.Socket
import okhttp3.internal.closeQuietly

object SocketUtils {
    /** Closes [socket], ignoring a failure to close. */
    @JvmStatic
    fun closeQuietly(socket: Socket) = socket.closeQuietly()
}
