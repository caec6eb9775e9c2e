// Stands in for the Spencer lunch backend: restaurants, food stations and their menu items per day, per site.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

/**
 * Data: "lunch": {"restaurants": [{id, site, name, sort_position, latitude, longitude, food_stations: [{id, name,
 * sort_position, highlighted, menu_items: [{name, day_offset}]}]}]}; day_offset (a number or an array) counts days
 * from the first day of the current week.
 */
object LunchBackend {

    private const val SITE = "/api/sites/{siteId}/restaurants"

    fun install(b: BackendStandIn) {
        b.get(SITE) { req ->
            b.page(restaurants(b, req.vars["siteId"]).map { req.url("${req.path}/${it["id"].asString}") }, req)
        }
        b.get("$SITE/{restaurantId}") { req ->
            val restaurant = restaurant(b, req) ?: return@get b.notFound()
            b.json(JsonObject().apply {
                listOf("id", "name", "sort_position", "latitude", "longitude").forEach { add(it, restaurant[it]) }
                add("site", b.href(req.url("/api/sites/${req.vars["siteId"]}")))
                add("food_stations", JsonArray().apply {
                    stations(b, restaurant).forEach { add(b.href(req.url("${req.path}/food-stations/${it["id"].asString}"))) }
                })
            })
        }
        b.get("$SITE/{restaurantId}/food-stations") { req ->
            val restaurant = restaurant(b, req) ?: return@get b.notFound()
            b.page(stations(b, restaurant).map { req.url("${req.path}/${it["id"].asString}") }, req)
        }
        b.get("$SITE/{restaurantId}/food-stations/{foodstationId}") { req ->
            val restaurant = restaurant(b, req)
            val station = station(b, req) ?: return@get b.notFound()
            b.json(JsonObject().apply {
                listOf("id", "name", "sort_position", "highlighted").forEach { add(it, station[it]) }
                listOf("latitude", "longitude").forEach { add(it, restaurant!![it]) }
            })
        }
        // the menu items served on the day "start" (yyyy-MM-dd)
        b.get("$SITE/{restaurantId}/food-stations/{foodstationId}/menu-items") { req ->
            val station = station(b, req) ?: return@get b.notFound()
            val day = req.query["start"]?.let { LocalDate.parse(it) } ?: return@get b.status(400, mapOf("error" to "start_missing"))
            val items = JsonArray()
            b.list("menu_items", station).forEach { item ->
                val offsets = item["day_offset"].let { if (it.isJsonArray) it.asJsonArray.map { o -> o.asLong } else listOf(it.asLong) }
                if (offsets.any { b.thisWeek(it) == day }) items.add(JsonObject().apply {
                    add("name", item["name"])
                    addProperty("date", day.toString())
                })
            }
            b.json(JsonObject().apply { add("data", items) })
        }
    }

    private fun restaurants(b: BackendStandIn, siteId: String?) =
            b.data.getAsJsonObject("lunch")?.let { b.list("restaurants", it) }.orEmpty().filter { it["site"]?.asString == siteId }

    private fun restaurant(b: BackendStandIn, req: BackendStandIn.Request) =
            restaurants(b, req.vars["siteId"]).firstOrNull { it["id"].asString == req.vars["restaurantId"] }

    private fun stations(b: BackendStandIn, restaurant: JsonObject) = b.list("food_stations", restaurant)

    private fun station(b: BackendStandIn, req: BackendStandIn.Request) =
            restaurant(b, req)?.let { b.find("food_stations", "id", req.vars["foodstationId"], it) }
}
