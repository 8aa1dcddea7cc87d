/*
 * Holds which of three search states applies, set once at construction by the init block.
 */
package app.search

class SearchState(
    status: Int? = null,
    estimatedTimeS: Long? = null,
    searchType: SearchType
) {
    val searchType: SearchType

    enum class SearchType {
        NO_CALLS,
        SEARCHING,
        PROGRESS
    }

    init {
        this.searchType = searchType
    }
}
