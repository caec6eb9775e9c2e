package co.galvania.android.core.components.list.toplabel

import co.galvania.android.core.components.ComponentModel

/** A small [label] above a [text]. */
class TopLabelModel(val label: String, val text: String) : ComponentModel()
