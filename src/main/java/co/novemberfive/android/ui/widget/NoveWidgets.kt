/*
 * Open subclasses of the platform text, image, button and view-pager widgets that add no behavior
 * of their own; @JvmOverloads gives each the one- and two-argument constructors that code and
 * layout inflation call.
 */
package co.novemberfive.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

open class NoveTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)

open class NoveImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)

open class NoveButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs)

open class NoveViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
