package co.galvania.android.core.componentsv2.listcell.basic

import co.galvania.android.core.components.ComponentModel

/** A cell with one line of text. */
class ListCellBasicModel(val title: String) : ComponentModel()
