package com.appstrakt.android.spencer.core.data.card.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.extensions.asCoreActivity

/**
 * Root view of a card layout. It keeps the bound card and the activity it navigates from.
 */
open class SpencerCardView<C : Any> : LinearLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var model: C? = null
        private set

    var coreActivity: CoreActivity? = null

    open fun bind(model: C, position: Int) {
        this.model = model
        if (coreActivity == null) coreActivity = context.asCoreActivity()
    }
}
