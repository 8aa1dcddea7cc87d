package app.user.display

import com.google.gson.annotations.SerializedName

/**
 * displayedUserId is the id given to the constructor; with none given it stays null.
 */
class DisplayedUserIdRequest(displayedUserId: String? = null) {

    @SerializedName("displayed_user_id")
    private var displayedUserId: String? = displayedUserId


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is DisplayedUserIdRequest) {
            return displayedUserId == other.displayedUserId
        }
        return false
    }

    override fun hashCode(): Int {
        return displayedUserId?.hashCode() ?: 0
    }

    /**
     * Labels the value with its JSON key rather than the property name.
     */
    override fun toString(): String =
        "DisplayedUserIdRequest(displayed_user_id=$displayedUserId)"
}
