package co.galvania.android.reactnativebridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import co.galvania.android.AppTest
import co.galvania.android.core.aggregatedconfig.AggregatedConfig.Companion.KEY_MODULE_CONFIGURATION
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.ReactNativeDashboardActivity
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.*
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.JsonParser
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CompletableFuture

class ReactNativeTest : AppTest() {
    /**
     * data() adds this to company_config.modules; routesOpenTheirScreens compares it as an exact
     * string, so its key order and spacing matter.
     */
    private val config = """{"name":"module_shift_v3","custom_configuration":{"start":"monday"}}"""

    override fun data(file: File) = super.data(file).apply {
        // jsModules expects getLocale to return this locale of the first user.
        getAsJsonArray("users")[0].asJsonObject.addProperty("language", "nl-BE")
        getAsJsonObject("company_config").getAsJsonArray("modules").add(JsonParser.parseString(config))
    }
    private val manager get() = (app as ReactApplication).reactNativeHost.reactInstanceManager
    /**
     * The first child of the activity's content frame; root() gives null when that child is not a
     * ReactRootView, so callers' !! fails on a native screen.
     */
    private fun content(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private fun root(a: Activity) = content(a) as? ReactRootView
    /**
     * Returns RouteManager.navigate's result, true when a route took the link, after settle() lets
     * the new activity come up; the link is resolved from whichever activity is on top.
     */
    private fun go(link: String) = get<RouteManager>().navigate(top as CoreActivity, Uri.parse("spencer://$link")).also { settle() }

    /**
     * The text before the dot names the native module and the text after it names the method; the
     * first public method with that name is taken.
     */
    private fun js(call: String, vararg args: Any?) = CompletableFuture<Any?>().also { f ->
        val m = manager.getNativeModule(call.substringBefore("."))!!
        // The Promise goes after the given arguments, so the target method must take it last; a
        // rejection with a code completes the future with an Exception carrying only that code.
        m.javaClass.methods.first { it.name == call.substringAfter(".") }.invoke(m, *args, object : Promise {
            override fun resolve(value: Any?) { f.complete(value) }
            override fun reject(code: String, message: String?) { f.completeExceptionally(Exception(code)) }
            override fun reject(throwable: Throwable) { f.completeExceptionally(throwable) }
        })
        // Runs the main-looper work the call posted; a Promise answered later, for example after
        // an activity result, is picked up by await().
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun CompletableFuture<Any?>.await(): Any? {
        // At most 100 rounds of idling plus a 50 ms sleep, about 5 s, for Promises settled from
        // other threads or later looper tasks.
        repeat(100) { if (!isDone) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        // A future still pending after that gives null, the same as a Promise resolved with null;
        // a rejected one makes getNow throw a CompletionException.
        return getNow(null)
    }

    private fun opens(link: String, key: String, vararg props: Pair<String, Any>) {
        assertTrue(link, go(link))
        // Checks the top activity's JS app key, then each expected launch option plus
        // useV3Navigation=false, which every route here must pass; a missing key fails because
        // Bundle.get gives null.
        val o = root(top)!!.also { assertEquals(key, it.appKey) }.launchOptions!!
        (props.toList() + ("useV3Navigation" to false)).forEach { (k, v) -> assertEquals("$key $k", v, o.get(k)) }
    }

    @Test
    fun routesOpenTheirScreens() {
        launcher()
        opens("module_illness/detail?id=7", "module_illness_detail", "module_illness_title" to "Illness", "illnessPeriodId" to "7")
        opens("module_linklibrary/detail?id=3", "module_linklibrary_detail", "module_linklibrary_title" to "Links", "linkId" to "3")
        opens("module_messaging/image_gallery?channel-sid=C&service-sid=S", "module_messaging_image_gallery",
            "module_messaging_title" to "Messages", "channelSid" to "C", "serviceSid" to "S", "isPresented" to true)
        opens("module_shift_swap_request/overview", "module_shift_swap_request",
            "moduleAnalyticsName" to "module_shift", "module_shift_title" to "Shifts", "isPresented" to true)
        opens("module_taskassistant/detail?task_id=5", "module_taskassistant_detail", "module_taskassistant_title" to "Tasks", "task_id" to "5")
        opens("module_shift_v3/detail?id=9", "module_shift_v3_detail", "module_shift_v3_title" to "My schedule", "shiftDayId" to "9")
        // The shift_v3 detail screen's intent also carries the module's raw configuration JSON
        // from the company config.
        assertEquals(config, top.intent.getStringExtra(KEY_MODULE_CONFIGURATION))
        // Each of these links must be refused, with navigate returning false.
        listOf("module_linklibrary/detail", "module_taskassistant/category_overview", "module_messaging/image_gallery?channel-sid=C")
            .forEach { assertFalse(it, go(it)) }
    }

    @Test
    fun screenHost() {
        launcher()
        go("module_shift_v3/overview")
        val screen = top
        // The stub emitter's list is live and shared, so it keeps collecting events from every
        // screen after this point.
        val events = manager.currentReactContext!!.getJSModule(RCTDeviceEventEmitter::class.java).sentEvents
        // The stub manager emits hardwareBackPress and then, with no JS to take it, runs the
        // default handler, which finishes the activity.
        back()
        assertTrue(screen.isFinishing)
        assertEquals("hardwareBackPress", events.last().first)
        // Runs once with closeOnResult false and once with it true: a plain RESULT_OK from the
        // child never closes the parent, while PROPEGATE_CLOSE_ACTIONS_RESULT closes it only when
        // closeOnResult is true.
        for (close in listOf(false, true)) {
            val parent = start(SpencerReactNativeActivity.create(top as CoreActivity, "module_shift_overview", "module_shift", mapOf(), closeOnResult = close))
            go("module_shift_swap_request/overview")
            shadowOf(parent).receiveResult(top.intent, Activity.RESULT_OK, null)
            assertFalse(parent.isFinishing)
            shadowOf(parent).receiveResult(top.intent, SpencerReactNativeActivity.PROPEGATE_CLOSE_ACTIONS_RESULT, null)
            assertEquals(close, parent.isFinishing)
        }
        // A second instance built from the same intent is taken through create, start, resume,
        // pause and stop; its instanceId launch option picks out its own events from all those
        // sent so far.
        val id = root(Robolectric.buildActivity(SpencerReactNativeActivity::class.java, screen.intent).setup().pause().stop().get())!!
            .launchOptions!!.getString("instanceId")
        // Events carry their name under "type" or "event"; the expected order interleaves focus
        // events with lifecycle events around start, resume, pause and stop.
        assertEquals(listOf("WILL_FOCUS", "ON_START", "DID_FOCUS", "ON_RESUME", "WILL_UNFOCUS", "ON_PAUSE", "DID_UNFOCUS", "ON_STOP"),
            events.mapNotNull { (it.second as? ReadableMap)?.toHashMap()?.takeIf { m -> m["instanceId"] == id }?.let { m -> m["type"] ?: m["event"] } })
    }

    @Test
    fun reactNativeDashboard() {
        // RN_HOME_SCREEN is set in the backend's client_config before launch, and the test then
        // expects a ReactNativeDashboardActivity on the stack.
        backend.data.getAsJsonObject("client_config").getAsJsonObject("feature_flags").addProperty("RN_HOME_SCREEN", true)
        launcher("spencer://module_shift_v3/overview")
        val dash = stack.single { it is ReactNativeDashboardActivity }
        // The dashboard's root view asks for dark status bar icons.
        assertTrue(root(dash)!!.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        // Only after the dashboard is resumed and the app settles is the deep link's screen
        // expected on the stack above it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dash)
        settle()
        assertEquals(listOf("module_rn_core_dashboard", "module_shift_v3_overview"), stack.map { root(it)!!.appKey })
        // The activity is only created and the looper not yet idled, so the placeholder with the
        // loading text is still the second child of the content view.
        val fresh = Robolectric.buildActivity(ReactNativeDashboardActivity::class.java, dash.intent).create().get()
        assertEquals("Loading your dashboard…", ((content(fresh) as ViewGroup).getChildAt(1) as TextView).text)
        // After idling, the content view's first child must be the dashboard's ReactRootView.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("module_rn_core_dashboard", root(fresh)!!.appKey)
    }

    @Test
    fun jsModules() {
        // Before launcher() no one is signed in: getUser resolves null and getCompanyConfig
        // resolves an empty JSON array.
        assertNull(js("NativeAppInfo.getUser").await())
        assertEquals("[]", js("NativeAppInfo.getCompanyConfig").await())
        launcher()
        val token = js("SpencerTokenManager.getAccessToken").await()
        assertEquals(true, js("SpencerTokenManager.isAccessTokenValid").await())
        backend.expireTokens()
        // After expireTokens every API call gets a 401; the argument is the same WWW-Authenticate
        // challenge the backend sends, and the refresh must yield a different access token.
        val fresh = js("SpencerTokenManager.refreshAccessToken", "Bearer realm=\"OpenIG\", error=\"invalid_token\"").await()
        assertNotEquals(token, fresh)
        assertEquals("production", js("NativeAppInfo.getEnvironment").await())
        assertTrue((js("NativeAppInfo.getUser").await() as String).contains("\"uuid\":\"u-1\""))
        assertEquals("nl-BE", js("NativeAppInfo.getLocale").await())
        // Each enabled module is written as its moduleName followed by the titles of its menu
        // items, for example module_lunchmenu with its one item, Lunch, in the order of the JSON
        // array.
        assertEquals("[module_lunchmenu[Lunch], module_emergency[], module_companynews[], module_organizational_chart[Org chart]]",
            JsonParser.parseString(js("NativeAppInfo.getEnabledModules").await() as String).asJsonArray.map { it.asJsonObject }
                .map { m -> m["moduleName"].asString + m["menuItems"].asJsonArray.map { it.asJsonObject["title"].asString } }.toString())
        assertTrue((js("NativeAppInfo.getCompanyConfig").await() as String).contains(config))
        go("module_shift_v3/overview")
        // With camera, library and a custom option offered, tapping opt_a resolves the Promise
        // with type custom and that option id.
        val custom = js("SpencerMediaPicker.pickMedia", JavaOnlyArray.of("camera", "library"), JavaOnlyArray.of("opt_a"))
        tap("opt_a")
        assertEquals(mapOf("type" to "custom", "optionId" to "opt_a"), (custom.await() as ReadableMap).toHashMap())
        // With library as the only source, the picker goes straight to an ACTION_GET_CONTENT
        // request for a result.
        val picked = js("SpencerMediaPicker.pickMedia", JavaOnlyArray.of("library"), JavaOnlyArray.of())
        val request = shadowOf(top).nextStartedActivityForResult.intent.also { assertEquals(Intent.ACTION_GET_CONTENT, it.action) }
        // A small file in the app cache, handed back as the picked content.
        val file = File(app.cacheDir, "cat.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val result = (picked.await() as ReadableMap).toHashMap()
        val copy = File(result["path"] as String)
        // The result gives the copy's path, which must lie one folder below filesDir and match the
        // source byte for byte.
        assertEquals(listOf("media", "image/png", app.filesDir), listOf(result["type"], result["mediaType"], copy.parentFile!!.parentFile))
        assertArrayEquals(file.readBytes(), copy.readBytes())
    }
}
