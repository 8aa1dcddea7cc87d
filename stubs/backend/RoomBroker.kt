// Stands in for the app's audio-room server (STOMP at openvidu_url + /websocketApp/websocket), written for this app from
// RoomViewModel2 and RoomActivity, on the rooms the REST stand-in keeps (Store.rooms):
// - subscribing /app/getRedisUsers/{room} answers once with the room's speakers (and a free seat) and its audience;
//   /app/getRoomAdmin/{room} answers with the creator;
// - /app/newUser/{room} ("Joined") puts the user on the stage, taking room_speaker_coin_deduct coins from a joiner (the
//   server-side write into Firestore user_coins), and tells the room Joined; a joiner short of coins is moved to the
//   audience (MOVE_TO_AUDIENCE). When a connection closes the room hears Left, or ADMIN_LEFT for the creator, whose room
//   then ends;
// - the actions go to /topic/{room} as events: becomeSpeaker (granted, for the coins, while the creator is in the
//   room) as ADD_TO_SPEAKER; muteUser as MUTE_USER; removeUserFromSpeaker and goIntoAudience as MOVE_TO_AUDIENCE;
//   coinFinishAcknowledgement as COIN_FINISH_ACKNOWLEDGEMENT; removeSpeakerFromRoom as REMOVE_SPEAKER_FROM_ROOM;
//   sendMessage as MESSAGE; sendCoinSuccess as SEND_COIN_SUCCESS; userReportAcknowledgement as REPORT_ACKNOWLEDGEMENT
//   to the reported user; pingPong keeps nothing.
package backend

import com.google.gson.JsonObject

class RoomBroker(private val sockets: Sockets, private val store: Store) {

    private val muted = HashSet<String>()

    /** Answers the subscriptions the app reads once. */
    fun subscribed(c: Sockets.Client, destination: String, id: String) {
        val r = store.rooms[destination.substringAfterLast('/')] ?: return
        when {
            destination.startsWith("/app/getRedisUsers/") -> c.message(destination, id, gson.toJson(mapOf(
                "speaker_data" to r.speakers.map { speaker(r, it) } + seat(),
                "audience_data" to r.audience.mapNotNull { a -> store.users[a]?.let { mapOf("user_id" to a, "name" to it.name, "profile_picture" to store.pictureOf(it)) } })))
            destination.startsWith("/app/getRoomAdmin/") -> c.message(destination, id, gson.toJson(mapOf("user_id" to r.createdBy,
                "name" to store.users[r.createdBy]?.name, "profile_picture" to store.users[r.createdBy]?.let { store.pictureOf(it) })))
        }
    }

    fun received(c: Sockets.Client, destination: String, b: JsonObject) {
        val r = store.rooms[destination.substringAfterLast('/')] ?: return
        val user = b.str("userId") ?: b.str("user_id")
        val isAdmin = user == r.createdBy
        when (destination.removePrefix("/app/").substringBefore('/')) {
            "newUser" -> if (user != null) join(c, r, user)
            "becomeSpeaker" -> if (user != null && sockets.clients().any { it.room == r.id && it.user == r.createdBy }) stage(r, user)
            "muteUser" -> b.str("muteUserId")?.takeIf { it == user || isAdmin }?.let { id ->
                val mute = b.bool("mute") == true
                if (mute) muted += id else muted -= id
                tell(r, event("MUTE_USER", id) + ("mute" to mute) + ("is_speaker" to (id in r.speakers)))
            }
            "removeUserFromSpeaker" -> if (isAdmin) b.str("removeUserId")?.let { audience(r, it, "MOVE_TO_AUDIENCE") }
            "goIntoAudience" -> user?.let { audience(r, it, "MOVE_TO_AUDIENCE") }
            "coinFinishAcknowledgement" -> user?.let { audience(r, it, "COIN_FINISH_ACKNOWLEDGEMENT") }
            "removeSpeakerFromRoom" -> if (isAdmin) b.str("removeUserId")?.takeIf { it != r.createdBy }?.let { id ->
                r.speakers -= id
                r.audience -= id
                r.joined -= id
                tell(r, event("REMOVE_SPEAKER_FROM_ROOM", id))
            }
            "sendMessage" -> user?.let { tell(r, event("MESSAGE", it) + ("message" to (b.str("message") ?: ""))) }
            "sendCoinSuccess" -> user?.let {
                val to = b.str("toUser")
                tell(r, event("SEND_COIN_SUCCESS", it) + ("amount" to (b.int("amount") ?: 0)) + ("toUserId" to to) +
                    ("toUserName" to to?.let { id -> store.users[id]?.name }))
            }
            "userReportAcknowledgement" -> b.str("reportUserId")?.let {
                tell(r, event("REPORT_ACKNOWLEDGEMENT", it) + ("block" to (b.bool("block") == true)) + ("reportText" to b.str("reportText")))
            }
        }
    }

    /** A connection closed: its user leaves the room, unless another connection of theirs is still in it. */
    fun left(c: Sockets.Client) {
        val user = c.user ?: return
        val r = c.room?.let { store.rooms[it] } ?: return
        if (sockets.clients().any { it !== c && it.room == r.id && it.user == user }) return
        r.speakers -= user
        r.audience -= user
        if (user == r.createdBy) r.ended = true
        tell(r, event(if (user == r.createdBy) "ADMIN_LEFT" else "Left", user))
    }

    private fun join(c: Sockets.Client, r: Room, user: String) {
        c.user = user
        c.room = r.id
        if (user == r.createdBy) r.ended = false
        val paid = user in r.speakers || runCatching {
            store.moveCoins(store.user(user), -store.settings.roomSpeakerCoinDeduct, "room_speaker", "Spoke in ${store.users[r.createdBy]?.name}'s room")
        }.isSuccess
        r.joined += user
        r.speakers += user
        tell(r, speaker(r, user) + ("type" to "Joined"))
        if (!paid) audience(r, user, "MOVE_TO_AUDIENCE")
    }

    /** Moves [user] onto the stage for the speaking coins; short of them, they stay in the audience. */
    private fun stage(r: Room, user: String) {
        if (user in r.speakers) return
        runCatching { store.moveCoins(store.user(user), -store.settings.roomSpeakerCoinDeduct, "room_speaker", "Spoke in a room") }
            .onFailure { return }
        r.audience -= user
        r.speakers += user
        tell(r, speaker(r, user) + ("type" to "ADD_TO_SPEAKER"))
    }

    private fun audience(r: Room, user: String, type: String) {
        if (user == r.createdBy) return
        r.speakers -= user
        r.audience += user
        tell(r, event(type, user))
    }

    private fun speaker(r: Room, id: String) = linkedMapOf<String, Any?>("speaker_sheet_id" to id, "is_empty" to false,
        "is_admin" to (id == r.createdBy), "is_speaker" to true, "user_id" to id, "date" to store.now(),
        "name" to (store.users[id]?.name ?: ""), "isMute" to (id in muted), "sound_level" to 0, "attachmentType" to 0)

    /** The free seat a listener taps to ask to speak. */
    private fun seat() = linkedMapOf<String, Any?>("speaker_sheet_id" to "", "is_empty" to true, "is_admin" to false,
        "is_speaker" to false, "date" to store.now(), "name" to "", "isMute" to false, "sound_level" to 0, "attachmentType" to 1)

    private fun event(type: String, user: String) = mapOf("type" to type, "user_id" to user, "name" to (store.users[user]?.name ?: ""),
        "date" to store.now(), "message_id" to store.newId())

    private fun tell(r: Room, body: Map<String, Any?>) = sockets.publish("/topic/${r.id}", body)
}
