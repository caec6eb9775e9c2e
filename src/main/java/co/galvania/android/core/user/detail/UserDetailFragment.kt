/*
 * Fragment showing one colleague. It starts from a UserInfo in its arguments, a colleague url, or
 * a uuid; with no uuid it uses the signed-in user's. Every colleague shown is pushed onto a
 * history list: tapping the manager loads and pushes the manager, and onBackPressed pops back
 * through the list. The history lives as long as the fragment instance, so a recreated view
 * redraws the last entry instead of loading again. The site row opens SiteDetailActivity, and
 * closing is left to a host listener.
 */
package co.galvania.android.core.user.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.sites.detail.SiteDetailActivity
import co.galvania.android.core.user.detail.api.IColleagueService
import co.galvania.android.core.user.detail.api.UserInfo
import co.novemberfive.android.spencer.core.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.get
import retrofit2.Retrofit

/**
 * A colleague's name, job title, e-mail, site and manager. Tapping the manager shows the manager
 * here; back then returns to the colleague before.
 */
class UserDetailFragment : CoreFragment() {

    override val screenName = "user_detail"

    private var closeListener: (() -> Unit)? = null
    /**
     * History of the colleagues shown, oldest first; the last element is the one on screen. It is
     * kept only in memory.
     */
    private val shown = ArrayList<UserInfo>()
    /**
     * Created on first use from the Retrofit instance bound in Koin.
     */
    private val colleagueService by lazy { get<Retrofit>().create(IColleagueService::class.java) }

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    /**
     * True when it went back to the colleague shown before; false when there is none.
     */
    fun onBackPressed(): Boolean {
        // With one entry or none there is nothing to go back to, so the false result leaves back
        // handling to the caller.
        if (shown.size < 2) return false
        shown.removeAt(shown.lastIndex)
        // Skipped when there is no view; the history is already popped, so onViewCreated draws the
        // right entry later.
        view?.let { show(it, shown.last()) }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_user_detail_close).setOnClickListener { closeListener?.invoke() }
        val args = requireArguments()
        // Cast without a null check. This holds because every factory goes through the private
        // create, which always stores an entry point.
        SpencerUserDetailAnalytics.trackScreenUserDetail(args.getSerializable(KEY_ENTRY_POINT) as ScreenUserDetailEntryPoint)
        // The order matters. Existing history wins, so a recreated view does not fetch again.
        // Next, a given UserInfo is shown without any request. Otherwise the colleague is fetched
        // by url or by uuid.
        when {
            shown.isNotEmpty() -> show(view, shown.last())
            args.containsKey(KEY_USER) -> push(view, args.getSerializable(KEY_USER) as UserInfo)
            args.containsKey(KEY_URL) -> load(view, colleagueService.requestColleagueForUrl(args.getString(KEY_URL)!!, CALL_NAME))
            else -> load(view, colleagueService.requestColleague(args.getString(KEY_UUID) ?: ApiUtils.userProvider.getUuid(), CALL_NAME))
        }
    }

    /**
     * On success the colleague is pushed onto the history. On failure the error view's retry
     * subscribes to the same request Observable again.
     */
    private fun load(view: View, request: Observable<UserInfo>) {
        compositeDisposable += ApiUtils.addApiLogic(request, CALL_NAME)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ push(view, it) }, { showError(view.findViewById(R.id.error_user_detail), it, View.OnClickListener { load(view, request) }) })
    }

    private fun push(view: View, user: UserInfo) {
        shown.add(user)
        show(view, user)
    }

    private fun show(view: View, user: UserInfo) {
        view.findViewById<ErrorView>(R.id.error_user_detail).hide()
        view.findViewById<TextView>(R.id.txt_user_detail_name).text = user.name
        view.field(R.id.txt_user_detail_job_title, user.job_title)
        view.field(R.id.txt_user_detail_email, user.email)
        // The row is hidden when the colleague has no site, so a click only comes with a site; the
        // let guards it all the same.
        view.field(R.id.txt_user_detail_site, user.site?.name).setOnClickListener {
            user.site?.let { startActivity(SiteDetailActivity.createIntent(requireContext(), it.id)) }
        }
        // Loading the manager pushes a new history entry, so back returns to this colleague. The
        // label is the user_detail_manager string filled with the manager's name.
        view.field(R.id.txt_user_detail_manager, user.manager?.let { getString(R.string.user_detail_manager, it.name) })
            .setOnClickListener { user.manager?.let { load(view, colleagueService.requestColleagueForUrl(it.href, CALL_NAME)) } }
    }

    /**
     * A null value hides the row, so optional fields leave no gap, and a row hidden for one
     * colleague reappears for the next one that has a value.
     */
    private fun View.field(id: Int, value: String?): TextView = findViewById<TextView>(id).apply {
        text = value
        visibility = if (value == null) View.GONE else View.VISIBLE
    }

    companion object FragmentFactory {
        private const val CALL_NAME = "colleague_detail"
        private const val KEY_UUID = "uuid"
        private const val KEY_URL = "url"
        private const val KEY_USER = "user"
        private const val KEY_ENTRY_POINT = "entry_point"

        /**
         * A null [uuid] shows the signed-in user.
         */
        fun createFromSpencerUUID(uuid: String?, entry: ScreenUserDetailEntryPoint) = create(KEY_UUID, uuid, entry)

        fun create(userInfo: UserInfo) = create(KEY_USER, userInfo, ScreenUserDetailEntryPoint.ORG_CHART)

        fun create(url: String) = create(KEY_URL, url, ScreenUserDetailEntryPoint.ORG_CHART)

        /**
         * A null uuid from createFromSpencerUUID is stored as a null value. onViewCreated reaches
         * the uuid branch because the user and url keys are absent, and getString returns null
         * there, so it falls back to the signed-in user.
         */
        private fun create(key: String, value: java.io.Serializable?, entry: ScreenUserDetailEntryPoint) = UserDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(key, value)
                putSerializable(KEY_ENTRY_POINT, entry)
            }
        }
    }
}
