package co.galvania.android.lunch.model

data class Foodstation(
    val id: String,
    val name: String,
    val sort_position: Int,
    val menu_items: List<LunchMenuItem>?,
    val highlighted: Boolean
) : Comparable<Foodstation> {
    // Highlighted stations come first, then by sort position, then by name ignoring case.
    override fun compareTo(other: Foodstation): Int {
        // Two highlighted stations, or two plain ones, fall through to sort position, so
        // highlighting only splits the list into two groups.
        return when {
            this.highlighted && !other.highlighted -> -1
            other.highlighted && !this.highlighted -> 1
            // Names that differ only in case compare as 0, though equals still tells them apart.
            this.sort_position == other.sort_position -> this.name.compareTo(other.name, true)
            else -> this.sort_position.compareTo(other.sort_position)
        }
    }
}
