/*
 * Builds the Intent that opens a colleague search, prefilled with a query and carrying an
 * originator used in the screen name.
 */
package co.galvania.android.core.user.detail.search

import android.content.Intent
import co.galvania.android.core.app.CoreActivity

/**
 * Opens the search for colleagues.
 */
interface IUserSearchProvider {
    fun createSearchDetailIntent(act: CoreActivity, query: String, originator: String): Intent
}
