package co.galvania.android.reactnativebridge.events

import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

enum class AndroidLifecycleEvents { ON_START, ON_RESUME, ON_PAUSE, ON_STOP }

/**
 * Sends the app's events to JS through the device event emitter of the current React context;
 * nothing is sent before the React Native host has an instance.
 */
object SpencerRNEvents {
    const val EVENT_ANDROID_LIFECYCLE = "SpencerAndroidLifecycle"

    fun sendAndroidLifecycle(event: AndroidLifecycleEvents, instanceId: String) =
        send(EVENT_ANDROID_LIFECYCLE, mapOf("event" to event.name, "instanceId" to instanceId))

    internal fun send(eventName: String, data: Map<String, Any?>) {
        RNHostKeeper.getReactContext()?.getJSModule(RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, SpencerMapParser.mapToWritableMap(data))
    }
}
