/*
 * UserSearchProvider opens SearchDetailActivity with a ColleagueSearchModelType. Its search calls
 * the colleagues endpoint through ApiUtils and maps each colleague returned to a list cell that
 * opens UserDetailActivity for that colleague's uuid. The model type is serialized into the
 * intent, so it holds no fields and resolves Retrofit from Koin each time search runs.
 */
package co.galvania.android.core.user.detail.search

import android.content.Context
import android.content.Intent
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchArticleModel
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.core.user.detail.api.IColleagueService
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.novemberfive.android.spencer.core.R
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.Retrofit

class UserSearchProvider : IUserSearchProvider {

    /**
     * The title and placeholder come from the calling activity's string resources.
     */
    override fun createSearchDetailIntent(act: CoreActivity, query: String, originator: String): Intent =
        SearchDetailActivity.createIntent(
            act,
            query,
            ColleagueSearchModelType(),
            act.getString(R.string.user_search_title),
            act.getString(R.string.user_search_placeholder),
            originator
        )
}

/**
 * Searches colleagues on the backend; each result opens the colleague's detail.
 */
class ColleagueSearchModelType : SearchModelType(), KoinComponent {

    /**
     * The description joins job title and site name with " - ", skipping whichever is null. For
     * example, "Designer" with no site gives "Designer", and with neither the description is
     * empty. The same name is used as both the call tag and the ApiUtils call name.
     */
    override fun search(context: Context, query: String): Observable<List<ComponentModel>> =
        ApiUtils.addApiLogic(get<Retrofit>().create(IColleagueService::class.java).searchColleagues(query, "colleague_search"), "colleague_search")
            .map { users ->
                users.map { user ->
                    ListCellSearchArticleModel(
                        imageSource = null,
                        title = user.name,
                        description = listOfNotNull(user.job_title, user.site?.name).joinToString(" - "),
                        actionImage = ImageViewStyle(R.drawable.ico_chevron, R.color.icons)
                    ).apply {
                        // Starts the detail from the clicked view's context with entry point
                        // SEARCH, which analytics records apart from org-chart entries.
                        setOnClick { view, _ ->
                            view.context.startActivity(UserDetailActivity.createIntent(view.context, user.uuid, ScreenUserDetailEntryPoint.SEARCH))
                        }
                        setEnabled(IsEnabled.ENABLED_WITH_CLICK)
                    }
                }
            }
}
