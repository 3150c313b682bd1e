// Stand-in for the EMI server that the app's ApiService talks to (the real one cannot be had). It
// answers get_emi_details and send_otp from its data file customers.json (on the class path), on
// the loopback address. Start it in-process with EmiServer(port).start() (port 0: any free port;
// url gives the base URL to put in Prefs BASE_URL) or from the command line: EmiServer [port].
package emiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom

class EmiServer(port: Int = 0) {
    private val customers: JsonArray = EmiServer::class.java.getResourceAsStream("customers.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject.getAsJsonArray("customers") }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val random = SecureRandom()

    /** The OTPs sent so far, by customer id. */
    val otps = mutableMapOf<String, String>()

    val url: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/"

    init {
        server.createContext("/get_emi_details") { exchange ->
            val customer = find(exchange)
            reply(exchange, if (customer == null) notFound() else result("EMI details found").apply {
                add("data", JsonArray().apply { add(customer) })
            })
        }
        server.createContext("/send_otp") { exchange ->
            val customer = find(exchange)
            reply(exchange, if (customer == null) notFound() else {
                synchronized(otps) {
                    otps[customer["customer_id"].asString] = String.format("%06d", random.nextInt(1_000_000))
                }
                result("OTP sent to ${customer["fullname"].asString}")
            })
        }
    }

    fun start(): EmiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun find(exchange: HttpExchange): JsonObject? {
        val form = exchange.requestBody.reader().readText().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        return customers.map { it.asJsonObject }.firstOrNull {
            it["customer_id"].asString == form["customer_id"] && it["organization_id"].asString == form["organization_id"]
        }
    }

    private fun result(message: String) = JsonObject().apply {
        addProperty("status", "200")
        addProperty("response", "success")
        addProperty("message", message)
    }

    private fun notFound() = JsonObject().apply {
        addProperty("status", "404")
        addProperty("response", "failure")
        addProperty("message", "Customer not found")
        add("data", JsonArray())
    }

    private fun reply(exchange: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = EmiServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("EMI stand-in server at ${server.url}")
        }
    }
}
