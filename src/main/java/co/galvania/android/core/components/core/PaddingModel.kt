package co.galvania.android.core.components.core

/** Padding in dp. */
data class PaddingModel(val left: Float, val top: Float, val right: Float, val bottom: Float)
