package co.galvania.android.news.model

import android.content.Context
import co.galvania.android.news.api.responsemodel.NewsTopicApiResponse

/**
 * A news topic; [names] holds its name per language code.
 */
data class NewsTopic(val id: String, val names: Map<String, String>) {

    constructor(response: NewsTopicApiResponse) : this(response.id, response.name.orEmpty())

    /**
     * The name in the language of [context], else English, else any, else the id.
     */
    fun getName(context: Context): String =
        names[context.resources.configuration.locales[0].language] ?: names["en"] ?: names.values.firstOrNull() ?: id
}
