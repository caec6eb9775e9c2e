/*
 * ListCellAlertModel wraps an AlertModel, and ListCellAlertView writes its message, icon and
 * colour into views found by id on every bind.
 */
package co.galvania.android.core.componentsv2.listcell.alert

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.alert.AlertModel
import co.galvania.android.core.view.CoreItemView
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R

class ListCellAlertModel(val alert: AlertModel) : ComponentModel()

class ListCellAlertView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoreItemView<ListCellAlertModel>(context, attrs) {
    override fun bind(model: ListCellAlertModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_alert_message).text = model.alert.message
        findViewById<ImageView>(R.id.img_alert_icon).setImageResource(model.alert.iconRes)
        // The alert colour fills only the alert_box child, not the cell's root view.
        findViewById<View>(R.id.alert_box).setBackgroundColor(context.getSupportColor(model.alert.colorRes))
    }
}
