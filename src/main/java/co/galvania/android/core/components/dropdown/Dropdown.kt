package co.galvania.android.core.components.dropdown

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import co.galvania.android.core.components.ComponentModel
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveTextView

/** A choice among [data]; [action] gets the chosen index. */
class DropdownModel(val header: String, val data: List<String>, val action: (Int) -> Unit) : ComponentModel()

/** Shows the header and the chosen item; a tap lists the items to choose from. */
class SpencerDropdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    lateinit var model: DropdownModel
        private set
    private val header = NoveTextView(context).apply { setTextColor(context.getSupportColor(R.color.text_secondary)) }
    private val value = NoveTextView(context).apply { setTextColor(context.getSupportColor(R.color.accent)) }

    init {
        orientation = VERTICAL
        addView(header)
        addView(value)
        setOnClickListener {
            AlertDialog.Builder(context).setTitle(model.header)
                .setItems(model.data.toTypedArray()) { _, which -> setSelected(which) }
                .show()
        }
    }

    fun bind(model: DropdownModel) {
        this.model = model
        header.text = model.header
        value.text = ""
    }

    /** Shows the item at [position] and runs the model's action for it. */
    fun setSelected(position: Int) {
        value.text = model.data[position]
        model.action(position)
    }
}
