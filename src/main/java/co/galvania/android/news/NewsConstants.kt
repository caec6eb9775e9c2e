/*
 * Defines the news module's shared string constants: route URLs built from the module name, keys
 * for query parameters and intent extras, push category names, and field names for survey data and
 * deep links.
 */
package co.galvania.android.news

object NewsConstants {
    const val MODULE_NAME = "module_companynews"
    const val MODULE_ANALYTICS_NAME = "company_news"

    // Intent Routes
    const val DESTINATION_NEWS_OVERVIEW = "$MODULE_NAME/overview"
    /**
     * Each route starts with MODULE_NAME, so this one is "module_companynews/item_detail" and the
     * attachment route adds "/attachment" after it.
     */
    const val DESTINATION_ITEM_DETAIL = "$MODULE_NAME/item_detail"
    const val DESTINATION_ITEM_DETAIL_ATTACHMENT = "$MODULE_NAME/item_detail/attachment"

    // Keys
    const val KEY_TOPIC_ID = "KEY_TOPIC_ID"
    const val KEY_TOPIC_NAME = "KEY_TOPIC_NAME"
    /**
     * The keys use different naming styles, and NewsDestination reads query parameters by these
     * exact strings.
     */
    const val KEY_NEWS_ITEM_ID = "news_item_id"
    const val KEY_ATTACHMENT_ID = "attachmentId"

    // Push
    const val PUSH_CATEGORY_NAME = "news-item"

    // Digest mail
    const val PUSH_DIGEST_MAIL_CATEGORY_NAME = "news-digest"

    // Surveys
    const val KEY_SURVEY_ID = "id"

    // Survey Deep Links
    const val SURVEY_CARD_NAME = "FORMS_SURVEY_CARD"

    // Survey Models/Api Responses
    const val SURVEY_MODEL_ANSWERS = "survey_answers"
    const val SURVEY_MODEL_SURVEY = "survey"
    /**
     * This has the same value as KEY_SURVEY_ID.
     */
    const val SURVEY_MODEL_SURVEY_ID = "id"
    const val SURVEY_NEWS_ID = "news_id"
}
