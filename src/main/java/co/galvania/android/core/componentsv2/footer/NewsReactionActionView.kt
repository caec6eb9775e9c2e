/*
 * Fills a pre-inflated reaction footer from a NewsReactionActionModel. It sets a left action
 * button with title, icon, color and listeners, a right count text, a row of reaction icons and an
 * optional explainer alert at the top of container_wrap. Each updateModel call rebuilds the icon
 * row from scratch and removes the explainer it added before, so binding the same view again, as
 * list items are, does not stack views. Child views are created through the shared
 * componentResolver with their future parent passed in.
 */
package co.galvania.android.core.componentsv2.footer

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.kotlin.onClick
import co.novemberfive.android.kotlin.setHeight
import co.novemberfive.android.kotlin.setWidth
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveImageView
import co.novemberfive.android.ui.widget.NoveTextView
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.icon.IconModel
import co.galvania.android.core.components.list.icon.IconView
import co.galvania.android.core.componentsv2.alert.AlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertView
import co.galvania.android.core.utils.SpencerNumberFormat
import co.galvania.android.core.utils.replaceAppName
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

import kotlin.math.floor

class NewsReactionActionView : CoreItemView<NewsReactionActionModel> {

    private val componentResolver: ComponentResolver = ComponentResolver()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The last explainer added by updateModel, kept so the next call can remove it before it may
     * add a new one.
     */
    private var explainerAlert: ListCellAlertView? = null

    override fun bind(model: NewsReactionActionModel, position: Int) {
        super.bind(model, position)
        updateModel(model = model)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateModel(model: NewsReactionActionModel) {
        this.visibility = View.VISIBLE

        // LEFT
        findViewById<LinearLayout>(R.id.container_action_left).apply {
            visibility = View.VISIBLE
            // A listener makes the container clickable and receives the left image view when
            // clicked. Without one, the click listener is cleared. The touch listener is set
            // either way, so a null value clears it.
            model.btnLeftListener?.let { listener ->
                onClick {
                    listener(this@NewsReactionActionView.findViewById(R.id.img_action_left))
                }
            } ?: setOnClickListener(null)
            setOnTouchListener(model.btnLeftTouchListener)
        }

        findViewById<NoveTextView>(R.id.txt_action_left).text =
            model.btnLeftTitle
        findViewById<NoveImageView>(R.id.img_action_left).applyStyle(model.btnLeftImg)
        findViewById<NoveTextView>(R.id.txt_action_left).setTextColor(model.btnLeftColor)

        // RIGHT
        findViewById<NoveTextView>(R.id.txt_action_right).text = when {
            model.summaryCount <= 0 -> ""
            model.summaryCount >= 10000 -> {
                val thousands = model.summaryCount / 1000.0
                val roundDown = floor(thousands)
                SpencerNumberFormat.print(roundDown) + "k"
            }
            else -> SpencerNumberFormat.print(model.summaryCount)
        }

        // APPLY REACTION IMAGES //
        findViewById<LinearLayout>(R.id.reactions_container).removeAllViews()

        // Each reaction icon is a 16dp square with 2dp padding.
        val reactionSize = ScreenUtils.dp2px(context, 16f).toInt()

        // Icons are built in summaryImages order, each a 16dp square IconView with 2dp inner
        // padding. They are added to the emptied container only after all are built.
        model.summaryImages.mapIndexed { index, source ->
            val padding = ScreenUtils.dp2px(context, 2f).toInt()
            val iconModel = IconModel(source, 0, padding)
            val view =
                componentResolver.createViewFromModel(context, iconModel, findViewById<LinearLayout>(R.id.reactions_container)) as IconView
            view.setHeight(reactionSize)
            view.setWidth(reactionSize)
            view.bind(iconModel, index)
            view
        }.forEach {
            findViewById<LinearLayout>(R.id.reactions_container).addView(it)
        }
        // END APPLY IMAGES //

        // APPLY EXPLAINER //

        explainerAlert?.let {
            // The old alert is removed whatever showExplainer is, so a rebind never leaves an
            // outdated alert in place.
            findViewById<LinearLayout>(R.id.container_wrap).removeView(it)
        }

        if (model.showExplainer) {
            val message = resources.getString(R.string.module_companynews_reactions_tutorial)
            val alertModel = ListCellAlertModel(
                AlertModel.Factory.focus(message.replaceAppName(context))
            )
            // The padding values are raw dp integers from resources, and the bottom gets no
            // padding.
            val topPadding = resources.getInteger(R.integer.spacing_l_raw_dp).toFloat()
            // The sides get spacing_m on top of that; with 16 and 8, the sides get 24 and the top 16.
            val sidePadding = resources.getInteger(R.integer.spacing_m_raw_dp).toFloat() + topPadding
            alertModel.paddingModel = PaddingModel(
                sidePadding, topPadding, sidePadding, 0f
            )
            val alertView = componentResolver.createViewFromModel(context, alertModel, findViewById<LinearLayout>(R.id.container_wrap)) as ListCellAlertView
            alertView.bind(alertModel, 0)
            explainerAlert = alertView
            // Index 0 places the alert above the existing children of container_wrap.
            findViewById<LinearLayout>(R.id.container_wrap).addView(alertView, 0)
        }

        // END APPLY EXPLAINER

    }
}
