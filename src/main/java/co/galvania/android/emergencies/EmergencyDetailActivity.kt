/*
 * Shows one emergency's title, content and publication time. The companion's two create methods
 * build the launching intent: one carries the whole emergency as JSON under KEY_EMERGENCY, the
 * other only its id under KEY_EMERGENCY_ID. onCreate parses the JSON when it is present and fills
 * the views at once. Otherwise it fetches the emergency by id through the injected
 * EmergencyService, tied to the activity lifecycle, and fills the views on the main thread when
 * the emergency arrives.
 */
package co.galvania.android.emergencies

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.emergencies.model.Emergency
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.appstrakt.android.spencer.core.utils.GsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject

/**
 * One emergency: its title, content and when it was published. Opened with the emergency itself,
 * or with its id, in which case it is fetched.
 */
class EmergencyDetailActivity : CoreActivity() {

    companion object {
        private const val KEY_EMERGENCY = "KEY_EMERGENCY"
        private const val KEY_EMERGENCY_ID = "KEY_EMERGENCY_ID"

        /**
         * Only the id is put, so onCreate finds no emergency extra and fetches it.
         */
        fun create(activity: CoreActivity, id: String): Intent =
            Intent(activity, EmergencyDetailActivity::class.java).putExtra(KEY_EMERGENCY_ID, id)

        /**
         * The "details" and "source" extras are not read by this class; "details" holds the entry
         * point's name in lower case, so a name HOME is stored as "home".
         */
        fun create(context: Context, emergency: Emergency, entryPoint: GenericAnalyticsEntryPoint, source: String): Intent =
            Intent(context, EmergencyDetailActivity::class.java)
                .putExtra(KEY_EMERGENCY, GsonParser.singleton.GsonDataToString(emergency))
                .putExtra("details", entryPoint.name.lowercase())
                .putExtra("source", source)
    }

    private val emergencyService: EmergencyService by inject()

    override fun getScreenName() = "screen_module_emergency_detail"

    override fun getModuleAnalyticsName() = EmergencyConstants.ANALYTICS_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency_detail)
        // This is null when the extra is missing, which selects the fetch branch below.
        val emergency = intent.getStringExtra(KEY_EMERGENCY)?.let { GsonParser.singleton.parseFromJsonString<Emergency>(it) }
        if (emergency != null) {
            show(emergency)
        } else {
            // Without an id extra, an empty string is sent as the id. A failed fetch is only
            // logged, and the views keep what the layout gave them.
            emergencyService.fetchEmergency(intent.getStringExtra(KEY_EMERGENCY_ID) ?: "")
                .bindOnLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it) }, { ServiceProvider.get(LoggingService::class.java).log(this, it) })
        }
    }

    private fun show(emergency: Emergency) {
        findViewById<TextView>(R.id.txt_title).text = emergency.title
        findViewById<TextView>(R.id.txt_content).text = emergency.content
        // Joda's medium date-time style is used with the default locale.
        findViewById<TextView>(R.id.txt_published_at).text = DateTimeFormat.mediumDateTime().print(emergency.publishedAt)
    }
}
