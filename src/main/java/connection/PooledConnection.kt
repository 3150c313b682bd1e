package connection

import java.net.Socket

/** A pooled connection over [socket]; it is idle while [calls] is empty. */
class PooledConnection(@JvmField var socket: Socket?) {
    @JvmField
    val calls = ArrayList<Any>()

    /** Set once the connection may carry no new exchanges. */
    @JvmField
    var noNewExchanges = false
}
