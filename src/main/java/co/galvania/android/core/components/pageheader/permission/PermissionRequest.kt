/*
 * PermissionRequest holds the three texts of a permission card, and PermissionRequestView writes
 * them into its layout's child views, looked up by id.
 */
package co.galvania.android.core.components.pageheader.permission

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import co.novemberfive.android.spencer.core.R

/** The texts of a card asking for a permission. */
data class PermissionRequest(val title: String, val description: String, val button: String)

/** Root of component_permission_request_view: title, description, btn_turn_on_permission, img_close. */
class PermissionRequestView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * The ids are looked up on every bind, so the view must already contain those children; a
     * missing id throws. The close image is not touched here.
     */
    fun bind(request: PermissionRequest) {
        findViewById<TextView>(R.id.txt_permission_title).text = request.title
        findViewById<TextView>(R.id.txt_permission_description).text = request.description
        findViewById<TextView>(R.id.btn_turn_on_permission).text = request.button
    }
}
