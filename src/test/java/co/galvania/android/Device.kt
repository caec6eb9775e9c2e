package co.galvania.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.google.gson.JsonParser
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: the app on Robolectric as a device. It opens the launcher, then performs the
 * steps of -Ddevice.steps (separated by ";"), printing the top activity and its texts after each,
 * and writes the last screen to -Ddevice.png (target/screen.png).
 * Steps: a link `spencer://route?query`, `tap:TEXT`, `type:TEXT`, `back`, `activity:<class>?key=value&...`,
 * `js:<Module>.<method>(<JSON args>)`. The main looper's clock follows the time that the waits take, so
 * delayed work happens; the intents that a step starts for other apps or the system are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Device : AppTest() {

    override val clockFollowsWaits = true
    private var printedIntents = 0

    @Test
    fun run() {
        launcher()
        show("start")
        System.getProperty("device.steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            when {
                step == "back" -> back()
                step.startsWith("tap:") -> tap(step.removePrefix("tap:"))
                step.startsWith("type:") -> type(step.removePrefix("type:"))
                step.startsWith("activity:") -> start(Intent().setClassName(app, step.removePrefix("activity:").substringBefore("?")).apply {
                    step.substringAfter("?", "").split("&").filter { it.isNotEmpty() }
                        .forEach { putExtra(it.substringBefore("="), android.net.Uri.decode(it.substringAfter("="))) }
                })
                step.startsWith("js:") -> callJs(step.removePrefix("js:"))
                else -> launcher(step)
            }
            show(step)
        }
        val view = (stack.lastOrNull() ?: return).window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(System.getProperty("device.png") ?: "target/screen.png").apply { parentFile?.mkdirs() }
            .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun show(step: String) = println("== $step\n" +
        (stack.lastOrNull()?.let { "Top: ${it.javaClass.name}\nTexts: ${texts(it).map { t -> t.replace('\n', ' ') }}" } ?: "Top: none, the app is closed") +
        (dialog()?.let { "\nDialog: ${texts(it.window!!.decorView)}" } ?: "") +
        external.drop(printedIntents).joinToString("") { "\nIntent: action=${it.action} data=${it.data} type=${it.type} flags=0x${Integer.toHexString(it.flags)}" }
            .also { printedIntents = external.size })

    /** Sets [text] into the focused edit field, else the first shown one (in the open dialog if there is one). */
    private fun type(text: String) {
        val root = (dialog()?.window ?: top.window).decorView
        ((root.findFocus() as? EditText) ?: find(root) { it is EditText } as EditText).setText(text)
        settle()
    }

    /** Calls a registered module's @ReactMethod as JS would, with a Promise that prints its answer. */
    private fun callJs(call: String) {
        val module = (app as ReactApplication).reactNativeHost.reactInstanceManager.getNativeModule(call.substringBefore("."))!!
        val name = call.substringAfter(".").substringBefore("(")
        val args = JsonParser.parseString("[" + call.substringAfter("(").substringBeforeLast(")") + "]").asJsonArray.map {
            when {
                it.isJsonNull -> null
                it.isJsonArray -> JavaOnlyArray.of(*it.asJsonArray.map { e -> e.asString }.toTypedArray())
                it.asJsonPrimitive.isBoolean -> it.asBoolean
                it.asJsonPrimitive.isNumber -> it.asDouble
                else -> it.asString
            }
        }
        val promise = object : Promise {
            override fun resolve(value: Any?) = println("JS $call resolved: $value")
            override fun reject(code: String, message: String?) = println("JS $call rejected: $code $message")
            override fun reject(throwable: Throwable) = println("JS $call rejected: $throwable")
        }
        module.javaClass.methods.first { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
            .invoke(module, *(args + promise).toTypedArray())
        settle()
    }
}
