/*
 * Checks the API layer against the backend fake from AppTest, changing backend.data and adding
 * routes before each call. Token lifetimes and refresh replies come from the auth object:
 * expires_in may be an array, which the existing comment reads as one lifetime per issued token,
 * and refresh_status sets the status a refresh gets back. Refused calls are seen through GlobalBus
 * events gathered by a listener and through UserProvider.isLoggedIn. The config test follows
 * AggregatedConfigStorage.forceNewConfig across sign-in, a stopped backend and an ended session.
 */
package co.galvania.android.core.api

import android.content.Intent
import co.galvania.android.AppTest
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.aggregatedconfig.storage.AggregatedConfigStorage
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.utils.SHA256
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.api.ILunchService
import com.appstrakt.android.spencer.core.bus.GlobalBus
import com.appstrakt.android.spencer.core.user.UserProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

class ApiTest : AppTest() {

    /**
     * A getter, so each use reads the auth object inside the live backend data, and edits made
     * later in a test reach the backend.
     */
    private val auth get() = backend.data.getAsJsonObject("auth")
    /**
     * Sends a restaurants request for path through ApiUtils.addApiLogic, drops its items and
     * blocks. Completable.blockingGet returns the error or null, so assertNotNull passes only when
     * the call fails. The 20 second timeout keeps a stuck call from blocking the test forever.
     */
    private fun fails(path: String) = assertNotNull(ApiUtils.addApiLogic(
            get<ILunchService>().requestRestaurantsForUri(backend.url + path, path), path).timeout(20, SECONDS).ignoreElements().blockingGet())
    /**
     * Turns each emitted pair into its restaurant name and the size of its second element, then
     * gathers one map per call. With page_size 1, the sizes show whether every page was read.
     */
    private fun restaurants(service: LunchService) = service.fetchRestaurantsDataOfSite("site-1")
            .timeout(20, SECONDS).map { it.first.name to it.second.size }.toList().map { it.toMap() }

    @Test
    fun expiredTokenRefreshesOnceForCallsAtOnceAndPagesComeWhole() {
        // the sign-in token is expired at once, the refresh's lives, a second refresh's would be expired
        auth.add("expires_in", JsonParser.parseString("[0, 3600, 0]"))
        // One item per page means each list spans several pages, so the expected counts of 3 and 1
        // need all pages joined.
        backend.data.addProperty("page_size", 1)
        get<Authenticator>().signIn().blockingAwait()
        val service = get<LunchService>()
        val whole = mapOf("The Canteen" to 3, "Rooftop Bistro" to 1)
        // the server waits on a gate while both calls start, so the refresh is still in flight for the second
        val entered = CountDownLatch(1)
        val gate = CountDownLatch(1)
        // The /gate handler signals that it was entered, then blocks on gate. It returns 204 only
        // after the test opens the gate.
        backend.get("/gate") { entered.countDown(); gate.await(); backend.status(204) }
        // Requested from a separate thread because the handler blocks. entered.await then makes
        // sure the server is held before the two calls are built.
        thread { URL(backend.url + "gate").readBytes() }
        entered.await()
        val calls = List(2) { restaurants(service) }
        gate.countDown()
        // Both calls must return the whole data. With lifetimes [0, 3600, 0], a second refresh
        // would issue an expired token again.
        assertEquals(listOf(whole, whole), calls.map { it.blockingGet() })
        // a 401 with the OpenIG challenge refreshes and retries
        auth.addProperty("expires_in", 3600)
        backend.expireTokens()
        assertEquals(whole, restaurants(service).blockingGet())
    }

    @Test
    fun refusedCallsExpireTheSessionOrReportAnOutdatedVersion() {
        val events = CopyOnWriteArrayList<String>()
        // Records the simple class name of each posted event, so the order of events can be
        // compared as strings.
        val listener: (Any) -> Unit = { events += it.javaClass.simpleName }
        GlobalBus.getInstance().register(listener)
        val user = get<UserProvider>()
        // Fixed replies for two routes. The events asserted below show that a 410 posts
        // VersionOutdatedEvent.
        backend.get("/api/gone") { backend.status(410) }
        backend.get("/api/refused") { backend.status(401) }
        signIn()
        fails("api/gone")
        assertEquals(listOf("VersionOutdatedEvent"), events)
        // A 410 on the token refresh does not end the session: the user is still signed in after
        // the failed call.
        auth.addProperty("refresh_status", 410)
        backend.expireTokens()
        fails("api/sites")
        assertTrue(user.isLoggedIn)
        // A 500 on the refresh signs the user out and posts SessionExpiredEvent after the earlier
        // version event.
        auth.addProperty("refresh_status", 500)
        fails("api/sites")
        assertFalse(user.isLoggedIn)
        assertEquals(listOf("VersionOutdatedEvent", "SessionExpiredEvent"), events)
        // Signs in again, because the previous step ended the session.
        signIn()
        // A 401 from this route also leaves the user signed out.
        fails("api/refused")
        assertFalse(user.isLoggedIn)
        GlobalBus.getInstance().unregister(listener)
    }

    @Test
    fun configIsStoredAndForcedOnlyWhileSignedIn() {
        val storage = get<AggregatedConfigStorage>()
        val config = get<AggregatedConfig<AggregatedConfigModel>>()
        // Signing in through the Authenticator alone leaves forceNewConfig set, as the next
        // assertion checks.
        get<Authenticator>().signIn().blockingAwait()
        assertTrue(storage.forceNewConfig)
        // After the AppTest signIn, getConfig returns the stored model, and further down
        // forceNewConfig reads false.
        signIn()
        val model = config.getConfig()!!
        assertEquals(ClientConfigModel(mapOf("RN_HOME_SCREEN" to false)), model.clientConfig)
        assertEquals(Gson().fromJson(backend.data["company_config"], Map::class.java), model.companyConfig)
        // applyToIntent stores the module_lunchmenu configuration as a JSON string extra. It must
        // equal the first entry of modulesConfiguration.
        val extra = config.applyToIntent(Intent(), "module_lunchmenu").getStringExtra(AggregatedConfig.KEY_MODULE_CONFIGURATION)
        assertEquals(model.modulesConfiguration!![0], Gson().fromJson(extra, Map::class.java))
        assertFalse(storage.forceNewConfig)
        // the stored config stands in when the backend fails, unless a new one is forced
        backend.stop()
        // With the backend stopped and no force flag, fetch still completes, and the stored config
        // stands in.
        config.fetch().blockingAwait()
        storage.forceNewConfig = true
        // Completable.blockingGet returns the error, so a non-null result means the forced fetch
        // failed instead of falling back.
        assertNotNull(config.fetch().blockingGet())
        // Once the session has ended, the flag is cleared, and setting it true still reads false.
        // So it holds only while signed in.
        get<UserProvider>().sessionExpired()
        assertFalse(storage.forceNewConfig)
        storage.forceNewConfig = true
        assertFalse(storage.forceNewConfig)
    }

    /**
     * Compares SHA256.hash of "abc" with a fixed lowercase hex digest of 64 characters.
     */
    @Test
    fun sha256() = assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SHA256.hash("abc"))
}
