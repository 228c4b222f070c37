// Stand-in for the app's backend server, which cannot be had here: a small working server on this
// machine's loopback, port 9090, that answers from the data files in stubs/server/data.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BackendServer(private val dataDir: File = File("stubs/server/data"), private val port: Int = 9090) {
    private val gson = GsonBuilder().serializeNulls().create()
    private val profiles = ConcurrentHashMap<String, JsonObject>()
    private lateinit var server: HttpServer

    fun start(): BackendServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/version/") { reply(it, "text/plain", File(dataDir, "version.txt").readText().trim()) }
        server.createContext("/config/") { reply(it, JSON, config(query(it)["key"])) }
        server.createContext("/login/wechat/") { reply(it, JSON, login(lastSegment(it))) }
        server.createContext("/tabs/") { reply(it, JSON, tabList(lastSegment(it), query(it))) }
        server.createContext("/tree/") { reply(it, JSON, treeList(it, lastSegment(it), query(it))) }
        server.createContext("/static/") { exchange ->
            val file = File(File(dataDir, "static"), lastSegment(exchange))
            if (file.isFile) reply(exchange, contentType(file.name), file.readBytes())
            else reply(exchange, "text/plain", "not found", 404)
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The AppConfig, with `user` filled when the key is one that a login issued. */
    private fun config(key: String?): String {
        val config = readJson("config.json").asJsonObject
        config.add("user", key?.let { profiles[it] } ?: JsonNull.INSTANCE)
        return gson.toJson(config)
    }

    /** Issues a new key for the WeChat code and remembers the profile under it. */
    private fun login(code: String): String {
        val profile = readJson("profile.json").asJsonObject
        profile.addProperty("key", "$code-${UUID.randomUUID()}")
        profiles[profile["key"].asString] = profile
        return gson.toJson(profile)
    }

    private fun tabList(name: String, query: Map<String, String>): String {
        val items = readJson("tabs.json").asJsonObject.getAsJsonArray(name) ?: JsonArray()
        val page = JsonObject()
        val (offset, limit) = paging(query, items.size())
        page.add("items", slice(items, offset, limit))
        return gson.toJson(page)
    }

    /** The node with its children sliced by offset and limit; next names the following page. */
    private fun treeList(exchange: HttpExchange, name: String, query: Map<String, String>): String {
        val tree = readJson("trees.json").asJsonObject.getAsJsonObject(name)
        val children = tree.getAsJsonArray("children")
        val (offset, limit) = paging(query, children.size())
        val pagination = JsonObject()
        pagination.addProperty("count", children.size())
        pagination.add("items", JsonArray().apply { slice(children, offset, limit).forEach { add(JsonObject().apply { add("content", it) }) } })
        val next = if (offset + limit < children.size())
            "http://${exchange.requestHeaders.getFirst("Host")}${exchange.requestURI.path}?offset=${offset + limit}&limit=$limit" else null
        pagination.addProperty("next", next)
        val node = JsonObject()
        node.add("content", tree["content"])
        node.add("children", pagination)
        return gson.toJson(node)
    }

    /** Offset and limit of the request, within the list's size; without them, the whole list. */
    private fun paging(query: Map<String, String>, size: Int) =
        (query["offset"]?.toIntOrNull() ?: 0).coerceIn(0, size) to (query["limit"]?.toIntOrNull() ?: size).coerceAtLeast(0)

    private fun slice(items: JsonArray, offset: Int, limit: Int): JsonArray {
        val result = JsonArray()
        items.drop(offset).take(limit).forEach { result.add(it) }
        return result
    }

    private fun readJson(name: String): JsonElement = File(dataDir, name).reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

    private fun lastSegment(exchange: HttpExchange) = exchange.requestURI.path.trimEnd('/').substringAfterLast('/')

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun contentType(name: String) = when (name.substringAfterLast('.')) {
        "png" -> "image/png"
        "html" -> "text/html; charset=utf-8"
        "apk" -> "application/vnd.android.package-archive"
        else -> "application/octet-stream"
    }

    private fun reply(exchange: HttpExchange, type: String, body: String, status: Int = 200) =
        reply(exchange, "$type; charset=utf-8", body.toByteArray(Charsets.UTF_8), status)

    private fun reply(exchange: HttpExchange, type: String, body: ByteArray, status: Int = 200) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        private const val JSON = "application/json"
    }
}

fun main(args: Array<String>) {
    val server = BackendServer(File(args.getOrElse(0) { "stubs/server/data" })).start()
    println("backend stand-in listening on http://localhost:9090/ (Ctrl-C stops it)")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}
