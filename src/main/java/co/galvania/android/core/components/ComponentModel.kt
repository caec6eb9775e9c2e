package co.galvania.android.core.components

import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import co.galvania.android.core.components.core.PaddingModel

/** ENABLED_WITH_CLICK: the model's click action runs on a tap; DISABLED: the view is disabled. */
enum class IsEnabled { ENABLED, ENABLED_WITH_CLICK, DISABLED }

/**
 * Base of the list and card components: its data, padding (dp), background colour and click
 * action. A component view applies it to its root with [applyTo] when it binds.
 */
open class ComponentModel(
    var datamodel: Any? = null,
    var paddingModel: PaddingModel? = null,
    @ColorRes var backgroundColorRes: Int = 0
) {
    private var clickAction: ((View, ComponentModel) -> Unit)? = null
    private var enabled = IsEnabled.ENABLED

    fun setOnClick(action: (view: View, model: ComponentModel) -> Unit) {
        clickAction = action
    }

    fun setEnabled(isEnabled: IsEnabled) {
        enabled = isEnabled
    }

    fun applyTo(view: View) {
        paddingModel?.let {
            val density = view.resources.displayMetrics.density
            view.setPadding((it.left * density).toInt(), (it.top * density).toInt(), (it.right * density).toInt(), (it.bottom * density).toInt())
        }
        if (backgroundColorRes != 0) view.setBackgroundColor(ContextCompat.getColor(view.context, backgroundColorRes))
        view.isEnabled = enabled != IsEnabled.DISABLED
        val action = clickAction
        if (enabled == IsEnabled.ENABLED_WITH_CLICK && action != null) view.setOnClickListener { action(it, this) }
    }
}
