package co.galvania.android.core.search.model

import co.galvania.android.core.components.ComponentModel

class SearchResultGroup(val title: String, val results: List<ComponentModel>)
