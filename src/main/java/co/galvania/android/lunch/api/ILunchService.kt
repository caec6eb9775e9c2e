/*
 * Declares the Retrofit GET endpoints for restaurants, food stations and menu items, each
 * returning an RxJava Observable. Each resource has a path-templated list request and variants
 * that take a full URL, so links from earlier responses can be followed directly. Every call
 * passes a String through Retrofit's @Tag, which attaches it to the outgoing OkHttp request.
 */
package co.galvania.android.lunch.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.lunch.api.responsemodels.FoodstationDetailApiResponse
import co.galvania.android.lunch.api.responsemodels.LunchMenuItemsApiResponse
import co.galvania.android.lunch.api.responsemodels.MenuItemDetailApiResponse
import co.galvania.android.lunch.api.responsemodels.RestaurantDetailApiResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag
import retrofit2.http.Url

interface ILunchService {

//    Restaurants

    @GET("/api/sites/{siteId}/restaurants")
    fun requestRestaurants(@Path("siteId") siteId: String, @Tag name: String): Observable<ApiResponse>

    @GET
    fun requestRestaurantsForUri(@Url url: String, @Tag name: String): Observable<ApiResponse>

    @GET
    fun requestRestaurantDetails(@Url url: String, @Tag name: String): Observable<RestaurantDetailApiResponse>


//    FoodStations

    @GET("/api/sites/{siteId}/restaurants/{restaurantId}/food-stations")
    fun requestFoodstations(@Path("siteId") siteId: String, @Path("restaurantId") restaurantId: String, @Tag name: String): Observable<ApiResponse>

    @GET
    fun requestFoodstationsForUri(@Url url: String, @Tag name: String): Observable<ApiResponse>

    @GET
    fun requestFoodstationDetails(@Url url: String, @Tag name: String): Observable<FoodstationDetailApiResponse>


//    MenuItems

    @GET("/api/sites/{siteId}/restaurants/{restaurantId}/food-stations/{foodstationId}/menu-items")
    fun requestMenuItems(@Path("siteId") siteId: String,
                         @Path("restaurantId") restaurantId: String,
                         @Path("foodstationId") foodstationId: String,
                         @Query("start") startDate: String,
                         @Tag name: String): Observable<LunchMenuItemsApiResponse>

    /**
     * Unlike requestMenuItems, this URL variant yields the generic ApiResponse, not
     * LunchMenuItemsApiResponse.
     */
    @GET
    fun requestMenuItemsForUri(@Url url: String, @Tag name: String): Observable<ApiResponse>

    @GET
    fun requestMenuItemDetails(@Url url: String, @Tag name: String): Observable<MenuItemDetailApiResponse>

}
