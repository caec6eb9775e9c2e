/*
 * Shows a lunch overview list for one site and date. The factory stores the date, site id and a
 * map of restaurants to their foodstations as JSON strings in the argument bundle, and lazy
 * properties parse them back on first use. Once the activity is created, loadData wires the
 * RecyclerView to a multi-type adapter, requests menu items for every foodstation of every
 * restaurant, and builds one item model per restaurant, joined with divider models. Tapping a
 * restaurant item navigates to its detail route; a failure shows an error view whose retry runs
 * loadData again.
 */
package co.galvania.android.lunch.lunchoverview.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.novemberfive.android.kotlin.join
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.R
import co.galvania.android.lunch.lunchoverview.model.LunchOverviewItemModel
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.Restaurant
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.appstrakt.android.spencer.core.view.EmptyView
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.TreeMap
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class LunchOverviewFragment : CoreFragment() {

  private val spencerUriBuilder: SpencerUriBuilder by inject()
  private val routeManager: RouteManager by inject()
  internal val lunchService: LunchService by inject()

  private val KEY_RESTO_OVERVIEW_TIME = "KEY_RESTO_OVERVIEW_TIME"

  /**
   * Each layout is paired with the model class it renders, and the adapter is built lazily on
   * first use. Because it uses context!!, that first use must happen while the fragment is
   * attached.
   */
  private val bindableAdapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel> by lazy {
    MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
      context!!,
      listOf(
        Pair(R.layout.component_divider, DividerModel::class.java),
        Pair(R.layout.restaurant_overview_item, LunchOverviewItemModel::class.java)
      ),
      null
    )
  }

  override val screenName: String
    get() = "screen_module_lunch_overview"

  companion object FragmentFactory {
    const val KEY_DATE = "DATE"
    const val KEY_SITE_ID = "SITE_ID"
    const val KEY_RESTAURANT_DATA = "RESTAURANT_DATA"

    /**
     * The date and the map are stored as Gson strings. The map is later read back as a TreeMap,
     * not as the map type passed in here.
     */
    fun create(date: DateTime, siteId: String, restaurants: Map<Restaurant, List<Foodstation>>): LunchOverviewFragment {
      val fragment = LunchOverviewFragment()
      fragment.arguments = Bundle()
      fragment.arguments!!.putString(KEY_DATE, GsonParser.singleton.GsonDataToString(date))
      fragment.arguments!!.putString(KEY_SITE_ID, siteId)
      fragment.arguments!!.putString(KEY_RESTAURANT_DATA, GsonParser.singleton.GsonDataToString(restaurants))

      return fragment
    }
  }

  /**
   * If the argument is missing or Gson throws, the error is logged and parsed stays null, so
   * parsed!! throws on first access.
   */
  internal val date: DateTime by lazy {
    val parser = GsonParser.singleton
    val json = arguments!!.getString(KEY_DATE)
    var parsed: DateTime? = null
    if (json != null) {
      try {
        parsed = parser.gson.fromJson<DateTime>(json, object : TypeToken<DateTime>() {}.type)
      } catch (e: Exception) {
        ServiceProvider.get(LoggingService::class.java).log(parser, e)
      }
    }
    parsed!!
  }

  /**
   * When the argument is absent, this falls back to an empty string instead of throwing.
   */
  internal val siteId: String by lazy { arguments!!.getString(KEY_SITE_ID) ?: "" }

  private val lunchData: TreeMap<Restaurant, List<Foodstation>> by lazy {
    val parser = GsonParser.singleton
    val json = arguments!!.getString(KEY_RESTAURANT_DATA)
    var parsed: TreeMap<Restaurant, List<Foodstation>>? = null
    if (json != null) {
      try {
        parsed = parser.gson.fromJson<TreeMap<Restaurant, List<Foodstation>>>(
          json,
          object : TypeToken<TreeMap<Restaurant, List<Foodstation>>>() {}.type
        )
      } catch (e: Exception) {
        ServiceProvider.get(LoggingService::class.java).log(parser, e)
      }
    }
    parsed!!
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.restaurant_overview_list, container, false)!!

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    loadData()
  }

  /**
   * This also runs again from the error view's retry. Each call resets the click listener and the
   * layout manager and adds a new subscription to compositeDisposable.
   */
  internal fun loadData() {
    bindableAdapter.setItemClickListener { _, position ->
      if (coreActivity != null) {
        val item = bindableAdapter.collection!![position].datamodel

        // Only items whose datamodel is a Pair navigate, and the first element is cast to
        // Restaurant.
        if (item is Pair<*, *>) {
          val restaurant = item.first as Restaurant

          // The builder is shared across clicks, so clear() drops parameters from the previous
          // tap. The date is passed as the raw JSON string from the arguments, not the parsed
          // DateTime.
          spencerUriBuilder.clear()
            .setPath("module_lunchmenu/lunch_detail")
            .setParam("resto_id", restaurant.id)
            .setParam("resto_name", restaurant.name)
            .setParam("site_id", siteId)
            .setParam("KEY_SELECTED_DATE", arguments!!.getString(KEY_DATE))

          routeManager.navigate(coreActivity, spencerUriBuilder.build())
        }
      }
    }

    view!!.findViewById<RecyclerView>(R.id.lst_items).apply {
      layoutManager = LinearLayoutManager(
        this@LunchOverviewFragment.context,
        RecyclerView.VERTICAL, false
      )
      adapter = bindableAdapter
    }

    // Two restaurants with 3 and 2 foodstations give 5 menu requests and a final list of 2 models.
    // Because flatMap may interleave emissions, the order of restaurants and pairs need not follow
    // the TreeMap order.
    compositeDisposable += Observable.fromIterable(lunchData.entries)
      .bindOnLifecycle(this)
      .flatMap { restoTuple ->
        // Request the menu items of every foodstation for the selected date
        Observable.fromIterable(restoTuple.value)
          .flatMap { currFoodStation ->
            lunchService
              .requestAllMenuItems(siteId, restoTuple.key.id, currFoodStation, date)
                .map { Pair(currFoodStation, it) }
          }
          .toList()
          // Create the View Model
          .map { LunchOverviewItemModel(restoTuple.key, it) }
          .toObservable()
      }
      .toList()
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe {
        // doOnSubscribe sits after observeOn, so this runs on the subscribing thread.
        view!!.findViewById<EmptyView>(R.id.empty_view).hide()
        showLoadingView(view!!.findViewById<SkeletonViewGroup>(R.id.skeletonLoading), true)
      }
      .doOnSuccess { showLoadingView(view!!.findViewById<SkeletonViewGroup>(R.id.skeletonLoading), false) }
      .subscribe({
        // Every restaurant entry yields exactly one model, even with no foodstations, so the list
        // is empty only when lunchData has no entries.
        if (it.isEmpty()) {
          view!!.findViewById<EmptyView>(R.id.empty_view).show()
        }

        // This replaces the whole collection, and notifyDataSetChanged redraws every row.
        bindableAdapter.collection = it.join(DividerModel())
        bindableAdapter.notifyDataSetChanged()
      }, {
        // The retry listener calls loadData again, which re-fetches every restaurant.
        showError(view!!.findViewById<ErrorView>(R.id.inner_error_view), it, View.OnClickListener { loadData() })
        ServiceProvider.get(LoggingService::class.java).log(this, it)
      }
      )
  }
}
