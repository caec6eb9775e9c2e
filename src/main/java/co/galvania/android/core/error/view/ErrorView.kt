package co.galvania.android.core.error.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveButton
import co.novemberfive.android.ui.widget.NoveTextView
import java.io.IOException

/** Hidden until [showError]: then a message for the failure and a retry button. */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val message = NoveTextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(context.getSupportColor(R.color.text_primary))
    }
    private val retry = NoveButton(context).apply { setText(R.string.core_error_retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        setBackgroundColor(context.getSupportColor(R.color.bg_canvas))
        addView(message)
        addView(retry, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    /** Shows the failure; the retry button hides this view and runs [retryListener]. */
    fun showError(t: Throwable, retryListener: View.OnClickListener) {
        message.setText(if (t is IOException) R.string.core_error_network else R.string.core_error_generic)
        retry.setOnClickListener {
            hide()
            retryListener.onClick(it)
        }
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
