package app.user.display

import com.google.gson.annotations.SerializedName

/**
 * Nothing in this class assigns displayedUserId, so it stays null unless set reflectively.
 */
class DisplayedUserIdRequest {

    @SerializedName("displayed_user_id")
    private var displayedUserId: String? = null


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
