package app.room.response

/**
 * The audio room the user is in, as PreferenceStore keeps it under "rooms_data".
 */
data class RoomData(
    val roomId: String?,
    val createdName: String?
)
