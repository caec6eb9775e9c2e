package co.galvania.android.core.dashboard

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.rx.bindOnLifecycle
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.spencer.core.R
import com.appstrakt.android.spencer.core.data.card.SpencerTemplateCard
import com.appstrakt.android.spencer.core.data.card.view.SpencerCardView
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * The native home screen: the enabled modules' menu items and the feed's cards, each card shown in
 * the layout its module gives for its type. Unless opened with disableSync, every enabled module
 * syncs, which adds its cards.
 */
class NativeDashboardActivity : BaseDashboardActivity() {

    private val feedService: FeedService by inject()
    private val moduleManager: ModuleManager by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_dashboard)
        showMenuItems()
        feedService.cards
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showCards(it) }
        if (!intent.getBooleanExtra(KEY_DISABLE_SYNC, false)) {
            sync()
        }
    }

    private fun showMenuItems() {
        val menu = findViewById<LinearLayout>(R.id.lin_menu)
        moduleManager.enabledModules.flatMap { it.getMenuItems(spencerUriBuilder).orEmpty() }.forEach { item ->
            menu.addView(layoutInflater.inflate(R.layout.dashboard_menu_item, menu, false).apply {
                (this as TextView).text = getString(item.title)
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
                setOnClickListener { routeManager.navigate(this@NativeDashboardActivity, item.menuItemSearchUri) }
            })
        }
    }

    private fun showCards(cards: List<SpencerTemplateCard<*>>) {
        val feed = findViewById<LinearLayout>(R.id.lin_feed)
        feed.removeAllViews()
        val layouts = moduleManager.enabledModules.flatMap { it.getSupportedCardTypes().entries }
            .associate { it.key to it.value.first }
        cards.forEachIndexed { position, card ->
            val layout = layouts[card.cardType] ?: return@forEachIndexed
            @Suppress("UNCHECKED_CAST")
            val cardView = layoutInflater.inflate(layout, feed, false) as SpencerCardView<SpencerTemplateCard<*>>
            cardView.coreActivity = this
            cardView.bind(card, position)
            feed.addView(cardView)
        }
    }

    private fun sync() {
        Observable.merge(moduleManager.enabledModules.map { it.syncObservable.subscribeOn(Schedulers.io()) })
            .bindOnLifecycle(this)
            .subscribe({
                ServiceProvider.get(LoggingService::class.java).log(this, "Sync ${it.name}: ${it.success}")
            }, {
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
    }
}
