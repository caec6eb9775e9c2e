package co.galvania.android.core.componentsv2.alert

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import co.novemberfive.android.spencer.core.R

/** A message shown in a coloured box with an icon. */
class AlertModel(val message: String, @DrawableRes val iconRes: Int, @ColorRes val colorRes: Int) {

    object Factory {
        /** An alert that draws attention to a tip or an explanation. */
        fun focus(message: String) = AlertModel(message, R.drawable.ico_component_alert, R.color.alert_focus)
    }
}
