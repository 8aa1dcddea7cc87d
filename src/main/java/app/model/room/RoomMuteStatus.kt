/*
 * Records a mute flag against a nullable user id, with no JSON mapping.
 */
package app.model.room

data class RoomMuteStatus(

    val userId: String?,

    val muteStatus: Boolean

)
