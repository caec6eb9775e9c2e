package co.galvania.android.core.sites.model

/** A company site. */
data class Site(val id: String, val name: String, val address: String?)
