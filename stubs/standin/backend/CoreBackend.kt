// Stands in for the Spencer core backend and sign-in server: token endpoint, signed-in user, sites, client and company config.
package standin.backend

import com.google.gson.JsonObject

object CoreBackend {

    fun install(b: BackendStandIn) {
        // grant_type client_credentials signs in the data's "user"; refresh_token answers "auth"."refresh_status" (default 200)
        b.post("/oauth2/token") { req ->
            val form = req.form
            when (form["grant_type"]) {
                "client_credentials" -> b.data.getAsJsonObject("user")?.get("uuid")?.asString
                        ?.let { b.json(b.issueTokens(it)) } ?: b.status(401, mapOf("error" to "no_user"))
                "refresh_token" -> {
                    val status = b.data.getAsJsonObject("auth")?.get("refresh_status")?.asInt ?: 200
                    val user = form["refresh_token"]?.let { b.useRefreshToken(it) }
                    when {
                        status != 200 -> b.status(status, mapOf("error" to "refresh_refused"))
                        user == null -> b.status(401, mapOf("error" to "invalid_grant"))
                        else -> b.json(b.issueTokens(user))
                    }
                }
                else -> b.status(400, mapOf("error" to "unsupported_grant_type"))
            }
        }
        b.get("/api/me") { req -> user(b, req.user)?.let { b.json(it) } ?: b.notFound() }
        b.get("/api/sites") { b.json(JsonObject().apply { add("data", b.data.getAsJsonArray("sites")) }) }
        b.get("/api/sites/{siteId}") { req -> b.find("sites", "id", req.vars["siteId"])?.let { b.json(it) } ?: b.notFound() }
        b.get("/api/client-config") { b.json(b.data.getAsJsonObject("client_config") ?: JsonObject()) }
        b.get("/api/company-config") { b.json(b.data.getAsJsonObject("company_config") ?: JsonObject()) }
    }

    /** The user [uuid] of "users" as the app's SpencerUser reads it: current_site/default_site ids become currentSite/defaultsite. */
    fun user(b: BackendStandIn, uuid: String?): JsonObject? = b.find("users", "uuid", uuid)?.deepCopy()?.apply {
        remove("current_site")?.let { add("currentSite", b.find("sites", "id", it.asString)) }
        remove("default_site")?.let { add("defaultsite", b.find("sites", "id", it.asString)) }
    }
}
