// Stands in for the Spencer company news backend: topics, items, likes, attachments, bookmarks and search.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Data: "news": {"reaction_icon": path on this server (the stand-in serves [REACTION_ICON]), "topics": [{id, name: {language: text}}], "items": [{id, topics: [topic ids],
 * title, content, author, show_author, is_public, published_at, like_count, liked_by: [user uuids], comment_count,
 * forbidden, languages: [codes], feature_media: {id, mime_type, signed_url}, attachments: [{id, name, content}]}],
 * "bookmarks": [{item, title}]}. An item is hidden from lists and answers 403 when forbidden, 406 when "languages"
 * lacks the user's language ("users" language); an unknown item answers 404.
 */
object NewsBackend {

    private const val ITEM = "/api/news/items/{id}"
    private const val REACTION_ICON = "/media/reaction.png"

    /** The reaction icon: a solid 24 x 24 square, made once. */
    private val reactionIcon: ByteArray by lazy {
        val image = BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 24, 24, IntArray(24 * 24) { 0x1E88E5 }, 0, 24) }
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun install(b: BackendStandIn) {
        b.get(REACTION_ICON) { BackendStandIn.Response(200, null, mapOf("Content-Type" to "image/png"), reactionIcon) }
        b.get("/api/news/topics") { b.json(topics(b)) }
        b.get("/api/news/topics/{id}") { req -> topics(b).firstOrNull { it["id"].asString == req.vars["id"] }?.let { b.json(it) } ?: b.notFound() }
        b.get("/api/news/topics/{id}/items") { req ->
            b.page(visible(b, req).filter { item -> item["topics"].asJsonArray.any { it.asString == req.vars["id"] } }.map { itemUrl(req, it) }, req)
        }
        b.get(ITEM) { req -> withItem(b, req) { item -> b.json(itemJson(b, req, item)) } }
        b.get("/api/news/media/{id}") { req -> item(b, req.vars["id"])?.get("feature_media")?.let { b.json(it) } ?: b.notFound() }
        b.get("$ITEM/like") { req -> withItem(b, req) { b.json(like(b, req, it)) } }
        b.put("$ITEM/like") { req -> withItem(b, req) { setLiked(b, req, it, true) } }
        b.delete("$ITEM/like") { req -> withItem(b, req) { setLiked(b, req, it, false) } }
        b.get("$ITEM/attachments/{attachmentId}") { req ->
            withItem(b, req) { item ->
                val attachment = b.find("attachments", "id", req.vars["attachmentId"], item) ?: return@withItem b.notFound()
                BackendStandIn.Response(200, attachment["content"].asString,
                    mapOf("Content-Disposition" to "attachment; filename=\"${attachment["name"]?.asString ?: attachment["id"].asString}\""))
            }
        }
        b.get("/api/news/bookmarks") { req ->
            b.json(JsonObject().apply {
                add("data", JsonArray().apply {
                    bookmarks(b).filter { it["removed"]?.asBoolean != true }.forEach { bookmark ->
                        add(JsonObject().apply {
                            addProperty("self_link", req.url("/api/news/items/${bookmark["item"].asString}"))
                            add("title", bookmark["title"])
                        })
                    }
                })
            })
        }
        b.put("/api/news/bookmarks") { req -> setBookmarked(b, req, true) }
        b.delete("/api/news/bookmarks") { req -> setBookmarked(b, req, false) }
        // hits per item: the fields holding the query (title first), each with the text around the match
        b.get("/api/news/search") { req ->
            val query = req.query["q"].orEmpty().trim()
            val results = JsonArray()
            if (query.isNotEmpty()) visible(b, req).forEach { item ->
                val hits = JsonArray()
                listOf("title", "content", "author").forEach { field ->
                    val text = item[field]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                    val at = text.indexOf(query, ignoreCase = true)
                    if (at >= 0) hits.add(JsonObject().apply {
                        addProperty("key", field)
                        add("values", JsonArray().apply { add(text.substring(maxOf(0, at - 30), minOf(text.length, at + query.length + 30)).trim()) })
                    })
                }
                if (hits.size() > 0) results.add(JsonObject().apply { addProperty("href", itemUrl(req, item)); add("hits", hits) })
            }
            b.json(JsonObject().apply { add("data", results) })
        }
    }

    private fun news(b: BackendStandIn) = b.data.getAsJsonObject("news") ?: JsonObject()
    private fun topics(b: BackendStandIn) = b.list("topics", news(b))
    private fun bookmarks(b: BackendStandIn) = b.list("bookmarks", news(b))
    private fun item(b: BackendStandIn, id: String?) = b.find("items", "id", id, news(b))
    private fun itemUrl(req: BackendStandIn.Request, item: JsonObject) = req.url("/api/news/items/${item["id"].asString}")

    /** 403 (forbidden), 406 (not in the user's language), else null: the item can be shown. */
    private fun refusal(b: BackendStandIn, req: BackendStandIn.Request, item: JsonObject): Int? {
        val language = b.find("users", "uuid", req.user)?.get("language")?.asString
        return when {
            item["forbidden"]?.asBoolean == true -> 403
            item.getAsJsonArray("languages")?.any { it.asString == language } == false -> 406
            else -> null
        }
    }

    private fun visible(b: BackendStandIn, req: BackendStandIn.Request) = b.list("items", news(b)).filter { refusal(b, req, it) == null }

    private fun withItem(b: BackendStandIn, req: BackendStandIn.Request, answer: (JsonObject) -> BackendStandIn.Response): BackendStandIn.Response {
        val item = item(b, req.vars["id"]) ?: return b.notFound()
        return refusal(b, req, item)?.let { b.status(it, mapOf("error" to if (it == 403) "forbidden" else "not_available_in_language")) }
            ?: synchronized(item) { answer(item) }
    }

    /** The item as NewsItemApiResponse reads it; topics and the feature media are links. */
    private fun itemJson(b: BackendStandIn, req: BackendStandIn.Request, item: JsonObject) = JsonObject().apply {
        add("id", item["id"])
        listOf("title", "content", "author", "published_at", "remote_url", "activity_id").forEach { add(it, item[it]) }
        addProperty("is_public", item["is_public"]?.asBoolean ?: true)
        addProperty("like_count", item["like_count"]?.asInt ?: 0)
        addProperty("comment_count", item["comment_count"]?.asInt ?: 0)
        addProperty("shareable", false)
        addProperty("is_likeable", item["is_likeable"]?.asBoolean ?: true)
        addProperty("show_author", item["show_author"]?.asBoolean ?: false)
        addProperty("commenting_type", "none")
        addProperty("source_type_name", "news")
        add("topics", JsonArray().apply { item["topics"].asJsonArray.forEach { add(b.href(req.url("/api/news/topics/${it.asString}"))) } })
        if (item.has("feature_media")) add("feature_media", b.href(req.url("/api/news/media/${item["id"].asString}")))
    }

    private fun like(b: BackendStandIn, req: BackendStandIn.Request, item: JsonObject) = JsonObject().apply {
        val count = item["like_count"]?.asInt ?: 0
        addProperty("liked", item.getAsJsonArray("liked_by")?.contains(JsonPrimitive(req.user)) == true)
        addProperty("like_count", count)
        add("reaction_icons", JsonArray().apply { news(b)["reaction_icon"]?.takeIf { count > 0 }?.let { add(req.url(it.asString)) } })
    }

    private fun setLiked(b: BackendStandIn, req: BackendStandIn.Request, item: JsonObject, liked: Boolean): BackendStandIn.Response {
        val likedBy = item.getAsJsonArray("liked_by") ?: JsonArray().also { item.add("liked_by", it) }
        val user = JsonPrimitive(req.user)
        if (likedBy.contains(user) != liked) {
            if (liked) likedBy.add(user) else likedBy.remove(user)
            item.addProperty("like_count", (item["like_count"]?.asInt ?: 0) + if (liked) 1 else -1)
        }
        return b.json(like(b, req, item))
    }

    /** Bookmarks by the publication's self link; a removed bookmark keeps its title for when it comes back. */
    private fun setBookmarked(b: BackendStandIn, req: BackendStandIn.Request, bookmarked: Boolean): BackendStandIn.Response {
        val id = req.query["link"]?.substringAfterLast('/') ?: return b.status(400, mapOf("error" to "link_missing"))
        synchronized(news(b)) {
            val bookmark = bookmarks(b).firstOrNull { it["item"].asString == id } ?: run {
                val title = item(b, id)?.get("title") ?: return b.notFound()
                JsonObject().apply { addProperty("item", id); add("title", title) }
                    .also { (news(b).getAsJsonArray("bookmarks") ?: JsonArray().also { a -> news(b).add("bookmarks", a) }).add(it) }
            }
            bookmark.addProperty("removed", !bookmarked)
        }
        return b.json(mapOf("bookmarked" to bookmarked))
    }
}
