package co.galvania.android.core.view.ImageView

import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.spencer.core.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import android.widget.ImageView as AndroidImageView

/** A drawable with its tint colour (0: no tint). */
data class ImageViewStyle(@DrawableRes val drawableRes: Int, @ColorRes val tintRes: Int)

/** An image at [url] ("image"), or the app drawable named [url] ("drawable"). */
data class ImageViewSource(val url: String?, val type: String)

const val TYPE_DRAWABLE = "drawable"

/** Shows the style's drawable tinted, or nothing for null. */
fun AndroidImageView.applyStyle(style: ImageViewStyle?) {
    if (style == null) return setImageDrawable(null)
    setImageResource(style.drawableRes)
    imageTintList = if (style.tintRes == 0) null else ColorStateList.valueOf(ContextCompat.getColor(context, style.tintRes))
}

/** Shows a placeholder, then the source's drawable, or its image decoded off the main thread. */
fun AndroidImageView.load(source: ImageViewSource?) {
    setImageResource(R.drawable.ico_component_placeholder)
    val url = source?.url
    tag = url
    if (url == null) return
    if (source?.type == TYPE_DRAWABLE) {
        val id = resources.getIdentifier(url, "drawable", context.packageName)
        if (id != 0) setImageResource(id)
        return
    }
    Single.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ if (tag == url) setImageBitmap(it) }, { ServiceProvider.get(LoggingService::class.java).log(this, it) })
}
