// Stands in for the Spencer people backend: colleague detail, org chart and colleague search.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Data: "users": [{uuid, first_name, last_name, job_title, email, current_site, default_site, manager: uuid}].
 * A colleague's site is the current site (else the default one) from "sites"; a colleague's reports are the users
 * whose manager is that colleague. Search matches every word of "query" in the name, job title or e-mail.
 */
object PeopleBackend {

    fun install(b: BackendStandIn) {
        b.get("/api/colleagues") { req ->
            val words = req.query["query"].orEmpty().split(' ').filter { it.isNotBlank() }
            b.json(colleagues(b, req, b.list("users").filter { user ->
                words.all { word -> listOf(name(user), user.text("job_title"), user.text("email")).any { it?.contains(word, true) == true } }
            }))
        }
        b.get("/api/colleagues/{uuid}") { req -> b.find("users", "uuid", req.vars["uuid"])?.let { b.json(colleague(b, req, it)) } ?: b.notFound() }
        b.get("/api/colleagues/{uuid}/org-chart") { req ->
            val person = b.find("users", "uuid", req.vars["uuid"]) ?: return@get b.notFound()
            b.json(JsonObject().apply {
                add("person", colleague(b, req, person))
                add("manager", b.find("users", "uuid", person.text("manager"))?.let { colleague(b, req, it) })
                add("reports", colleagues(b, req, b.list("users").filter { it.text("manager") == person.text("uuid") }))
            })
        }
    }

    private fun colleagues(b: BackendStandIn, req: BackendStandIn.Request, users: List<JsonObject>) =
        JsonArray().apply { users.sortedBy { name(it) }.forEach { add(colleague(b, req, it)) } }

    /** A user as the app's UserInfo reads it, with its own url and the manager's name and url. */
    private fun colleague(b: BackendStandIn, req: BackendStandIn.Request, user: JsonObject) = JsonObject().apply {
        listOf("uuid", "first_name", "last_name", "job_title", "email").forEach { add(it, user[it]) }
        add("site", b.find("sites", "id", user.text("current_site") ?: user.text("default_site"))?.let { site ->
            JsonObject().apply { add("id", site["id"]); add("name", site["name"]) }
        })
        add("manager", b.find("users", "uuid", user.text("manager"))?.let { manager ->
            JsonObject().apply { addProperty("name", name(manager)); addProperty("href", url(req, manager)) }
        })
        addProperty("href", url(req, user))
    }

    private fun url(req: BackendStandIn.Request, user: JsonObject) = req.url("/api/colleagues/${user.text("uuid")}")

    private fun name(user: JsonObject) = "${user.text("first_name")} ${user.text("last_name")}"

    private fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
