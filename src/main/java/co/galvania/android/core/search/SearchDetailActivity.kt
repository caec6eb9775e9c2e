/*
 * Screen that runs a search as the user types. The query, type, title, placeholder and originator
 * arrive as intent extras from createIntent. Each text change goes into a BehaviorSubject, whose
 * stream is deduplicated, debounced and switched onto the type's search. Results are rebuilt as
 * views in a LinearLayout on the main thread, and the stream ends when the activity is destroyed.
 */
package co.galvania.android.core.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.search.api.SearchModelType
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.spencer.core.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * A search field and its results, searched with the given [SearchModelType] as the user types.
 */
class SearchDetailActivity : CoreActivity() {

    companion object {
        private const val KEY_QUERY = "KEY_QUERY"
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_PLACEHOLDER = "KEY_PLACEHOLDER"
        private const val KEY_ORIGINATOR = "KEY_ORIGINATOR"

        /**
         * The type travels as a Serializable extra, so each SearchModelType subclass, and
         * everything it holds, must serialize.
         */
        fun createIntent(act: CoreActivity, query: String, type: SearchModelType, title: String, placeholder: String, originator: String): Intent =
            Intent(act, SearchDetailActivity::class.java)
                .putExtra(KEY_QUERY, query)
                .putExtra(KEY_TYPE, type)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_PLACEHOLDER, placeholder)
                .putExtra(KEY_ORIGINATOR, originator)
    }

    private val componentResolver = ComponentResolver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_detail_activity)
        title = intent.getStringExtra(KEY_TITLE)
        val type = intent.getSerializableExtra(KEY_TYPE) as SearchModelType
        // Seeded with the initial query so a search runs at once. The watcher is attached after
        // setText, so prefilling does not emit a second time.
        val queries = BehaviorSubject.createDefault(intent.getStringExtra(KEY_QUERY).orEmpty())
        findViewById<EditText>(R.id.search_detail_field).apply {
            hint = intent.getStringExtra(KEY_PLACEHOLDER)
            setText(queries.value)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Trimmed, so "ann " and "ann" are the same query and distinctUntilChanged drops
                // the second.
                override fun afterTextChanged(s: Editable) = queries.onNext(s.toString().trim())
            })
        }
        // Three steps keep results current: a repeated query is dropped, 300 ms without typing
        // must pass before a search, and switchMap disposes a running search when a newer query
        // arrives, so a stale result never overwrites a newer one. An empty query skips the
        // backend and yields no results. A failed search is logged and turned into an empty list,
        // so the stream stays alive for later queries.
        queries.distinctUntilChanged()
            .debounce(300, TimeUnit.MILLISECONDS)
            .switchMap { query ->
                if (query.isEmpty()) Observable.just(query to emptyList())
                else type.search(this, query).map { query to it }.onErrorReturn {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                    query to emptyList()
                }
            }
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (query, results) -> showResults(query, results) }
    }

    /**
     * The originator from createIntent is appended, so each entry point reports its own screen
     * name.
     */
    override fun getScreenName() = "screen_search_detail_" + intent.getStringExtra(KEY_ORIGINATOR)

    private fun showResults(query: String, results: List<ComponentModel>) {
        val list = findViewById<LinearLayout>(R.id.search_detail_results)
        list.removeAllViews()
        results.forEachIndexed { position, model -> list.addView(componentResolver.createBoundView(this, model, list, position)) }
        // Shown only for a non-empty query with no results, so a cleared field shows neither
        // results nor the empty message.
        findViewById<View>(R.id.search_detail_empty).visibility = if (query.isNotEmpty() && results.isEmpty()) View.VISIBLE else View.GONE
    }
}
