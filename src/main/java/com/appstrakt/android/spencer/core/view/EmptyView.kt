package com.appstrakt.android.spencer.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveTextView

/** Hidden until [show]: a text saying there is nothing to show (the layout's android:text, else a default). */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NoveTextView(context, attrs) {

    init {
        if (text.isNullOrEmpty()) setText(R.string.core_empty_default)
        gravity = Gravity.CENTER
        setTextColor(context.getSupportColor(R.color.text_secondary))
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
