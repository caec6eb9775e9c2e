/*
 * Shows one restaurant's lunch menu for one date as a list of foodstation rows. The factory stores
 * the date, site, restaurant and either a foodstation list or ready-made menu items in the
 * arguments bundle, mostly as JSON strings, and lazy properties decode them on first use.
 * Ready-made menu items are emitted directly; otherwise each foodstation's items are requested
 * from LunchService and merged. loadData turns the results into view models, drops empty stations,
 * sorts them and binds them to the adapter while switching the skeleton, empty and error views;
 * onStop disposes the pending request.
 */
package co.galvania.android.lunch.restaurantdetail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.novemberfive.android.kotlin.join
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.rx.safeDispose
import co.galvania.android.lunch.R
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.LunchMenuItem
import co.galvania.android.lunch.restaurantdetail.model.LunchDetailViewModel
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.appstrakt.android.spencer.core.view.EmptyView
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

/**
 * Parses this JSON string with the shared [GsonParser]; parse failures are logged and yield null.
 */
private inline fun <reified T> String?.fromGsonTo(): T? {
    val parser = GsonParser.singleton
    if (this != null) {
        try {
            // The anonymous TypeToken subclass captures the full generic type, since T is reified,
            // so targets such as List<Foodstation> decode into typed elements.
            return parser.gson.fromJson<T>(this, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(parser, e)
        }
    }
    // Reached when the input is null or when parsing threw and the error was logged.
    return null
}

/**
 * Must be built through one of the create functions, because the lazy argument properties use !!
 * and throw when a required key is missing or unparsable.
 */
class RestaurantDetailFragment : CoreFragment() {

    private val lunchService by inject<LunchService>()

    /**
     * Lazy because context!! only succeeds once the fragment is attached. Each layout is paired
     * with the model class it renders, so the adapter picks a row type by the item's class.
     */
    private val bindableAdapter by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            context!!,
            listOf(
                R.layout.component_subheader_view to SubHeader::class.java,
                R.layout.restaurant_detail_view to LunchDetailViewModel::class.java,
                R.layout.component_divider to DividerModel::class.java
            ),
            null
        )
    }

    private val KEY_RESTO_DETAIL_TIME = "KEY_RESTO_DETAIL_TIME"

    /**
     * Kept so onStop can cancel the load; each loadData call, including a retry, overwrites it.
     */
    private var requestDisposable: Disposable? = null

    override val screenName: String
        get() = "screen_module_lunch_detail"

    companion object FragmentFactory {

        val KEY_DATE = "KEY_DATE"
        val KEY_SITE_ID = "SITE_ID"
        val KEY_RESTAURANT_ID = "KEY_RESTAURANT_ID"
        val KEY_RESTAURANT_NAME = "KEY_RESTAURANT_NAME"
        val KEY_FOODSTATION_DATA = "KEY_FOODSTATION_DATA"
        val KEY_MENUITEM_DATA = "KEY_MENUITEM_DATA"

        /**
         * Only KEY_FOODSTATION_DATA is set, so the menu items are fetched per foodstation when the
         * screen loads. siteId is stored as a plain string and read without JSON decoding, unlike
         * the other values.
         */
        fun create(date: DateTime, siteId : String, restaurantId: String, restaurantName: String, foodstations: List<Foodstation>): Fragment {
            val fragment = RestaurantDetailFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_DATE, GsonParser.singleton.GsonDataToString(date))
                putString(KEY_SITE_ID, siteId)
                putString(KEY_RESTAURANT_ID, GsonParser.singleton.GsonDataToString(restaurantId))
                putString(KEY_RESTAURANT_NAME, GsonParser.singleton.GsonDataToString(restaurantName))
                putString(KEY_FOODSTATION_DATA, GsonParser.singleton.GsonDataToString(foodstations))
            }
            return fragment
        }

        /**
         * Only KEY_MENUITEM_DATA is set, so the screen shows these items without any LunchService
         * request.
         */
        fun create(date: DateTime, siteId : String, restaurantId: String, restaurantName: String, menuItems: Map<Foodstation, List<LunchMenuItem>>): Fragment {
            val fragment = RestaurantDetailFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_DATE, GsonParser.singleton.GsonDataToString(date))
                putString(KEY_SITE_ID, siteId)
                putString(KEY_RESTAURANT_ID, GsonParser.singleton.GsonDataToString(restaurantId))
                putString(KEY_RESTAURANT_NAME, GsonParser.singleton.GsonDataToString(restaurantName))
                putString(KEY_MENUITEM_DATA, GsonParser.singleton.GsonDataToString(menuItems))
            }
            return fragment
        }

    }

    private val date: DateTime by lazy {
        arguments!!.getString(KEY_DATE).fromGsonTo<DateTime>()!!
    }

    private val siteId: String by lazy {
        arguments!!.getString(KEY_SITE_ID)!!
    }

    private val restaurantName: String by lazy {
        arguments!!.getString(KEY_RESTAURANT_NAME).fromGsonTo<String>()!!
    }

    private val restaurantId: String by lazy {
        arguments!!.getString(KEY_RESTAURANT_ID).fromGsonTo<String>()!!
    }

    /**
     * Nullable because only one of the two factories stores this key.
     */
    private val foodstations: List<Foodstation>? by lazy {
        arguments!!.getString(KEY_FOODSTATION_DATA)?.fromGsonTo<List<Foodstation>>()
    }

    private val menuItems: Map<Foodstation, List<LunchMenuItem>>? by lazy {
        arguments!!.getString(KEY_MENUITEM_DATA)?.fromGsonTo<Map<Foodstation, List<LunchMenuItem>>>()
    }

    /**
     * Ready-made menu items win over foodstations. With three foodstations, flatMap starts three
     * requests and emits up to three single-entry maps in whatever order they finish. With neither
     * key set, the stream completes empty and the empty view is shown.
     */
    private val menuItemObservable: Observable<Map<Foodstation, List<LunchMenuItem>>> by lazy {
        when {
            menuItems != null -> Observable.just(menuItems)
            foodstations != null -> Observable.fromIterable(foodstations).flatMap { lunchService.requestAllMenuItems(siteId, restaurantId, it, date).map { menuItems -> mapOf(it to menuItems) } }
            else -> Observable.empty()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.restaurant_detail_list, container, false)
    }

    /**
     * The list gets its adapter before loading starts, so the results bind to an attached adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        loadData()
    }

    /**
     * Sets up the list with a vertical layout manager and the [bindableAdapter].
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.lst_items).apply {
            layoutManager = LinearLayoutManager(this@RestaurantDetailFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = bindableAdapter
        }
    }

    private fun loadData() {
        // Each emitted map is flattened into its entries, and stations with no items are dropped.
        // toList gathers everything into one Single, so the list is bound once, after all requests
        // finish.
        requestDisposable = menuItemObservable
            .flatMap { Observable.fromIterable(it.entries).filter { it.value.isNotEmpty() } }
            .map {
                LunchDetailViewModel(
                    it.key,
                    it.value
                )
            }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { requireView().findViewById<SkeletonViewGroup>(R.id.skeletonLoading).showLoadingView(true) }
            .doOnSuccess { requireView().findViewById<SkeletonViewGroup>(R.id.skeletonLoading).showLoadingView(false) }
            .subscribe({
                // The sort gives a stable order even though merged requests can arrive in any
                // order.
                val list = it.sortedBy { it.foodstation }
                // The list is empty when every station had no items or no data was supplied.
                if (list.isEmpty()) {
                    requireView().findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
                    val components = arrayListOf<ComponentModel>()
                    components.addAll(list.join(DividerModel(spacing = 16f)))
                    // Replaces the whole collection and redraws every row, not just the changed
                    // ones.
                    bindableAdapter.collection = components
                    bindableAdapter.notifyDataSetChanged()
                }
            }, {
                // Retry calls loadData again, which subscribes anew and replaces
                // requestDisposable.
                requireView().findViewById<ErrorView>(R.id.error_view).showError(it, View.OnClickListener { this.loadData() })
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
    }

    override fun onStop() {
        // Disposing here stops callbacks from touching views after the fragment stops. Nothing
        // restarts the load in onStart; it runs again only from onActivityCreated or the retry
        // button.
        requestDisposable?.safeDispose()
        super.onStop()
    }

}
