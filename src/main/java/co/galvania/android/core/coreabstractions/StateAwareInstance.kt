package co.galvania.android.core.coreabstractions

/** Base type of the instances whose state depends on the signed-in session. */
abstract class StateAwareInstance
