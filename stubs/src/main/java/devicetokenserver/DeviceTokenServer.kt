// Stand-in for the app's server: keeps the latest deviceToken per appID, 400 when either is missing.
package devicetokenserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object DeviceTokenServer {
    val tokens = ConcurrentHashMap<String, String>()

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/device-token") { exchange ->
            val (token, appId) = runCatching {
                val json = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
                listOf("deviceToken", "appID").map { json.getValue(it).jsonPrimitive.content }
            }.getOrDefault(listOf("", ""))
            val stored = token.isNotEmpty() && appId.isNotEmpty()
            if (stored) {
                tokens[appId] = token
                println("Stored device token $token for $appId")
            }
            exchange.sendResponseHeaders(if (stored) 200 else 400, -1)
            exchange.close()
        }
        start()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args[0].toInt())
    }
}
