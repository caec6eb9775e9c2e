/*
 * Fills the link proxies of each item a stream emits, in place and in doOnNext, before the item
 * goes downstream. Fields are read by reflection through app-model classes, recognised by package
 * prefix; each unfetched proxy's href is fetched synchronously on the emitting thread, parsed with
 * the shared Gson, and the fetched value is walked in turn. A failed fetch throws and ends the
 * stream with an error.
 */
package co.galvania.android.core.api.hateoas

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.google.gson.JsonElement
import io.reactivex.ObservableTransformer
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Inlines HATEOAS links: every [HateosPropertyProxy] in an emitted model (also inside lists and nested
 * app models) gets the resource its href points to, parsed into the proxy's type argument.
 */
class HateoasInliner(retrofit: Retrofit) {

    private interface LinkService {
        @GET
        fun fetch(@Url url: String): Call<JsonElement>
    }

    /**
     * Built from the app's Retrofit, so link fetches go through the same client and get its
     * Authorization header.
     */
    private val service = retrofit.create(LinkService::class.java)

    fun <T> createHateoasTransformer(apiCallName: String): ObservableTransformer<T, T> =
            ObservableTransformer { upstream -> upstream.doOnNext { inline(it, apiCallName) } }

    private fun inline(model: Any?, apiCallName: String) {
        when {
            // Lists are walked item by item; null and any class outside the app packages, such as
            // String, are left alone.
            model is Iterable<*> -> model.forEach { inline(it, apiCallName) }
            model != null && isAppModel(model.javaClass) -> fields(model.javaClass).forEach { field ->
                when (val value = field.get(model)) {
                    is HateosPropertyProxy<*> -> resolve(value, typeArgument(field.genericType), apiCallName)
                    is Iterable<*> -> value.forEach {
                        // For a List<HateosPropertyProxy<Site>> field, the first typeArgument
                        // gives HateosPropertyProxy<Site> and the second gives Site.
                        if (it is HateosPropertyProxy<*>) resolve(it, typeArgument(typeArgument(field.genericType)), apiCallName)
                        else inline(it, apiCallName)
                    }
                    else -> inline(value, apiCallName)
                }
            }
        }
    }

    private fun resolve(proxy: HateosPropertyProxy<*>, type: Type, apiCallName: String) {
        val href = proxy.href ?: return
        // A proxy with no href, or with a value already set, is skipped, so one met twice is
        // fetched once.
        if (proxy.value != null) return
        val response = service.fetch(href).execute()
        if (!response.isSuccessful) throw HttpException(response)
        val value: Any? = GsonParser.singleton.gson.fromJson(response.body(), type)
        @Suppress("UNCHECKED_CAST")
        (proxy as HateosPropertyProxy<Any?>).value = value
        ServiceProvider.get(LoggingService::class.java).log(this, "[$apiCallName] inlined $href")
        inline(value, apiCallName)
    }

    private fun isAppModel(type: Class<*>) = type.name.startsWith("co.galvania.") || type.name.startsWith("com.appstrakt.")

    private fun fields(type: Class<*>): List<Field> =
            generateSequence(type) { it.superclass }.takeWhile { isAppModel(it) }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                    .onEach { it.isAccessible = true }
                    .toList()

    /**
     * Takes the first type argument; a Kotlin out-projection arrives as a wildcard such as ?
     * extends Site, so its upper bound is used. A field type that is not parameterised fails the
     * cast with ClassCastException.
     */
    private fun typeArgument(type: Type): Type {
        val argument = (type as ParameterizedType).actualTypeArguments[0]
        return if (argument is WildcardType) argument.upperBounds[0] else argument
    }
}
