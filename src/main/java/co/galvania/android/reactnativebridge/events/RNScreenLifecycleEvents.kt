package co.galvania.android.reactnativebridge.events

enum class RNScreenLifecycleEventTypes { WILL_FOCUS, DID_FOCUS, WILL_UNFOCUS, DID_UNFOCUS }

/**
 * Tells JS when the screen of an RN instance gains or loses focus.
 */
object RNScreenLifecycleEvents {
    const val EVENT_SCREEN_LIFECYCLE = "RNScreenLifecycleEvent"

    fun sendEvent(type: RNScreenLifecycleEventTypes, instanceId: String) =
        SpencerRNEvents.send(EVENT_SCREEN_LIFECYCLE, mapOf("type" to type.name, "instanceId" to instanceId))
}
