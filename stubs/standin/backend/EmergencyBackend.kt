// Stands in for the backend's emergency endpoints, computed from the data file's "emergencies" section.
package standin.backend

import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * "emergencies": [{"id", "title", "content", "hours_ago", "users": [uuids, optional: everyone]}].
 * An emergency was published "hours_ago" hours before the stand-in started.
 */
object EmergencyBackend {

    fun install(b: BackendStandIn) {
        val startedAt = OffsetDateTime.now(ZoneOffset.UTC)
        b.get("/api/me/emergencies") { req ->
            b.page(emergencies(b).filter { e -> e.get("users")?.asJsonArray?.any { it.asString == req.user } ?: true }
                .map { req.url("/api/emergencies/${it.get("id").asString}") }, req)
        }
        b.get("/api/emergencies/{id}") { req ->
            emergencies(b).firstOrNull { it.get("id").asString == req.vars["id"] }?.let { e ->
                b.json(JsonObject().apply {
                    addProperty("title", e.get("title").asString)
                    addProperty("content", e.get("content").asString)
                    addProperty("published_at", startedAt.minusHours(e.get("hours_ago").asLong).toString())
                })
            } ?: b.notFound()
        }
    }

    private fun emergencies(b: BackendStandIn) = b.list("emergencies")
}
