/*
 * Holds no state or behaviour; it serves only as the element type of AbstractModule.onSearch
 * results.
 */
package co.galvania.android.core.search.model

class SearchResultGroup
