// Stands in for the Spencer backend API and its OpenIG/OAuth2 sign-in server: a JDK HttpServer on 127.0.0.1 serving the app's API paths from a JSON data file.
package standin.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Every /api path needs a live Bearer token (else 401 with the OpenIG invalid_token challenge). Areas add
 * their endpoints with [get]/[post]/[put]/[delete] from their own install(); replies are computed from
 * [data] (the data file as read at start, kept in memory; each request reads it as it is then, so tests
 * may change it) and the request.
 */
class BackendStandIn(val data: JsonObject) {

    class Request(val path: String, val vars: Map<String, String>, val query: Map<String, String>,
                  val body: String, val user: String?, private val base: String) {
        /** Absolute url of [path] on this server. */
        fun url(path: String) = base + path.removePrefix("/")
        val form: Map<String, String> get() = parseQuery(body)
    }

    class Response(val status: Int, val body: String?, val headers: Map<String, String> = emptyMap(),
                   val bytes: ByteArray? = body?.toByteArray())

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Request) -> Response)
    private class Token(val user: String, @Volatile var expiresAt: Long)

    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val routes = mutableListOf<Route>()
    private val accessTokens = ConcurrentHashMap<String, Token>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private var issued = 0
    private var server: HttpServer? = null
    lateinit var url: String
        private set

    fun get(pattern: String, handler: (Request) -> Response) = route("GET", pattern, handler)
    fun post(pattern: String, handler: (Request) -> Response) = route("POST", pattern, handler)
    fun put(pattern: String, handler: (Request) -> Response) = route("PUT", pattern, handler)
    fun delete(pattern: String, handler: (Request) -> Response) = route("DELETE", pattern, handler)

    private fun route(method: String, pattern: String, handler: (Request) -> Response) {
        val variable = Regex("\\{(\\w+)}")
        val regex = pattern.split(variable).joinToString("([^/]+)") { Regex.escape(it) }
        routes += Route(method, Regex(regex), variable.findAll(pattern).map { it.groupValues[1] }.toList(), handler)
    }

    fun json(body: Any?) = Response(200, toJson(body))
    fun status(code: Int, body: Any? = null) = Response(code, body?.let { toJson(it) })
    fun notFound() = status(404, mapOf("error" to "not_found"))

    /** The list shape {data:[{href}], _links:{self, next}}, [data]'s "page_size" hrefs a page (query "page", from 0). */
    fun page(hrefs: List<String>, req: Request): Response {
        val size = data.get("page_size")?.asInt ?: 20
        val page = req.query["page"]?.toIntOrNull() ?: 0
        fun pageUrl(number: Int) = req.url(req.path) + "?" + (req.query + ("page" to "$number")).entries
                .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val links = JsonObject().apply {
            add("self", href(pageUrl(page)))
            if ((page + 1) * size < hrefs.size) add("next", href(pageUrl(page + 1)))
        }
        val items = JsonArray().apply { hrefs.drop(page * size).take(size).forEach { add(href(it)) } }
        return json(JsonObject().apply { add("data", items); add("_links", links) })
    }

    fun href(url: String) = JsonObject().apply { addProperty("href", url) }

    /** The objects of the top-level array [name] (or of [section]'s array [name]). */
    fun list(name: String, section: JsonObject = data): List<JsonObject> =
            section.getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()

    fun find(name: String, key: String, value: String?, section: JsonObject = data): JsonObject? =
            list(name, section).firstOrNull { it.get(key)?.asString == value }

    /** The date [dayOffset] days after the first day (Monday) of the current week. */
    fun thisWeek(dayOffset: Long): LocalDate = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(dayOffset)

    /**
     * New tokens for [user]. The access token lives "auth"."expires_in" seconds (default 3600); given as an
     * array, the n-th issued token takes the n-th entry (the last one repeats).
     */
    @Synchronized
    fun issueTokens(user: String): JsonObject {
        val lifetimes = data.getAsJsonObject("auth")?.get("expires_in")
        val seconds = when {
            lifetimes == null -> 3600L
            lifetimes.isJsonArray -> lifetimes.asJsonArray.let { it[minOf(issued, it.size() - 1)].asLong }
            else -> lifetimes.asLong
        }
        issued++
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Token(user, System.currentTimeMillis() + seconds * 1000)
        refreshTokens[refresh] = user
        return JsonObject().apply {
            addProperty("access_token", access)
            addProperty("refresh_token", refresh)
            addProperty("token_type", "Bearer")
            addProperty("expires_in", seconds)
        }
    }

    /** The user of a refresh token; each refresh token works once. */
    fun useRefreshToken(token: String): String? = refreshTokens.remove(token)

    /** Makes every access token issued so far expired. */
    fun expireTokens() = accessTokens.values.forEach { it.expiresAt = 0 }

    fun start(): BackendStandIn {
        CoreBackend.install(this)
        LunchBackend.install(this)
        NewsBackend.install(this)
        PeopleBackend.install(this)
        EmergencyBackend.install(this)
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        httpServer.createContext("/") { handle(it) }
        httpServer.start()
        server = httpServer
        url = "http://127.0.0.1:${httpServer.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val response = try {
            dispatch(exchange)
        } catch (e: Exception) {
            status(500, mapOf("error" to e.toString()))
        }
        response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        val bytes = response.bytes
        if (response.body != null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(response.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange): Response {
        val path = exchange.requestURI.path
        var user: String? = null
        if (path.startsWith("/api/")) {
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
            if (token == null || token.expiresAt <= System.currentTimeMillis()) {
                return Response(401, toJson(mapOf("error" to "invalid_token")),
                        mapOf("WWW-Authenticate" to "Bearer realm=\"OpenIG\", error=\"invalid_token\""))
            }
            user = token.user
        }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        for (route in routes) {
            if (route.method != exchange.requestMethod) continue
            val match = route.regex.matchEntire(path) ?: continue
            val request = Request(path, route.names.zip(match.groupValues.drop(1)).toMap(),
                    parseQuery(exchange.requestURI.rawQuery), body, user, url)
            return route.handler(request)
        }
        return notFound()
    }

    private fun toJson(body: Any?) = if (body is JsonElement) body.toString() else gson.toJson(body)

    companion object {
        private fun parseQuery(query: String?): Map<String, String> = query.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=").decode() to it.substringAfter("=", "").decode() }

        private fun String.decode() = URLDecoder.decode(this, "UTF-8")
    }
}
