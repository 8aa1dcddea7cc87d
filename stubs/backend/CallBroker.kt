// Stands in for the app's call-signalling server (STOMP at stomp_call_signalling_url + /websocketApp/websocket), written
// for this app from CallSignalingViewModel and the call screens that use it (AudioVideoCallActivity,
// DummyVideoCallActivity, ScheduleAudioVideoCallActivity):
// - /app/connect/{uid} with a call request queues the user (ADD_TO_QUEUE) until a searcher whose gender each one's
//   prefer_gender accepts comes; then the newcomer gets MATCH_FOUND with waitingUser:false (it makes the offer) and the
//   one who waited gets MATCH_FOUND with waitingUser:true just before the first message its peer sends it, so a waiting
//   user whose peer leaves before offering goes back to the queue;
// - a searcher nobody fits is given a scheduled call when a user takes them (schedule_call_enable): the searcher gets
//   AUDIO_SCHEDULE_CALL and that user an audio_schedule_call push (Store.sentPushes); the user's accept
//   (/app/connect with is_accept) matches the two users of that schedule under its match id;
// - /app/message/{uid} {sendToUserId, data, type} goes to /topic/{sendToUserId} as {type, data}.
package backend

import com.google.gson.JsonObject

class CallBroker(private val sockets: Sockets, private val store: Store) {

    /** A user searching, and the genders of the request. */
    private class Searcher(val client: Sockets.Client, val user: String, val gender: String?, val prefer: String?)

    /** A match the waiting user has not heard of yet. */
    private class Untold(val offerer: String, val waiter: Searcher, val found: Map<String, Any?>)

    private val waiting = LinkedHashMap<String, Searcher>()
    private val untold = HashMap<String, Untold>()
    /** Scheduled calls: match id to the searcher and the user called. */
    private val schedules = HashMap<String, Pair<String, String>>()

    /** Whether [user] waits in the queue. */
    fun searching(user: String) = synchronized(store) { user in waiting }

    /** Handles a SEND of the call destinations; false for any other. */
    fun received(c: Sockets.Client, destination: String, body: JsonObject): Boolean {
        val user = destination.substringAfterLast('/')
        when {
            destination.startsWith("/app/connect/") -> {
                c.user = user
                if (body.has("is_accept")) accept(user, body) else search(Searcher(c, user, body.str("gender"), body.str("prefer_gender")))
            }
            destination.startsWith("/app/message/") -> relay(user, body)
            else -> return false
        }
        return true
    }

    /** A connection closed: its search ends; a match it was to offer in sends the waiting user back to the queue. */
    fun left(c: Sockets.Client) {
        val user = c.user ?: return
        if (waiting[user]?.client === c) waiting.remove(user)
        untold.remove(user)
        untold.values.filter { it.offerer == user }.forEach {
            untold.remove(it.waiter.user)
            if (it.waiter.client.conn.isOpen) search(it.waiter)
        }
    }

    private fun search(me: Searcher) {
        waiting.remove(me.user)
        val peer = waiting.values.firstOrNull { fits(me, it.gender) && fits(it, me.gender) && !store.blockedBetween(me.user, it.user) }
        if (peer != null) return match(me.user, peer, store.newId())
        waiting[me.user] = me
        tell(me.user, mapOf("type" to "ADD_TO_QUEUE"))
        schedule(me)
    }

    private fun fits(s: Searcher, gender: String?) =
        s.prefer.isNullOrEmpty() || s.prefer.uppercase() in setOf("ANYONE", "ANY", "BOTH") || s.prefer.equals(gender, ignoreCase = true)

    private fun match(offerer: String, waiter: Searcher, matchId: String) {
        waiting.remove(offerer)
        waiting.remove(waiter.user)
        store.callMatches[matchId] = offerer to waiter.user
        tell(offerer, found(matchId, waiter.user, false))
        untold[waiter.user] = Untold(offerer, waiter, found(matchId, offerer, true))
    }

    private fun found(matchId: String, peer: String, waitingUser: Boolean): Map<String, Any?> {
        val u = store.users[peer]
        return linkedMapOf("type" to "MATCH_FOUND", "matchId" to matchId, "userId" to peer, "matchUserId" to peer,
            "waitingUser" to waitingUser, "callTime" to store.settings.callSeconds, "name" to u?.name, "yob" to u?.yob,
            "gender" to u?.gender, "matchUserType" to (u?.userType ?: "android"), "isFirst3Call" to false)
    }

    private fun relay(from: String, body: JsonObject) {
        val to = body.str("sendToUserId") ?: return
        untold[to]?.takeIf { it.offerer == from }?.let {
            untold.remove(to)
            tell(to, it.found)
        }
        tell(to, linkedMapOf("type" to body.str("type"), "data" to body.obj("data")?.plain()))
    }

    /** Calls a user who takes scheduled calls and fits [me], by push, and tells [me] of it. */
    private fun schedule(me: Searcher) {
        val searcher = store.users[me.user] ?: return
        val callee = store.users.values.firstOrNull { u ->
            u.id != me.user && !u.deleted && u.scheduleCall?.get("is_active") == true && u.id !in waiting &&
                schedules.values.none { it.second == u.id } && fits(me, u.gender) && !store.blockedBetween(me.user, u.id)
        } ?: return
        val matchId = store.newId()
        schedules[matchId] = me.user to callee.id
        tell(me.user, mapOf("type" to "AUDIO_SCHEDULE_CALL", "match_id" to matchId, "match_user_id" to callee.id))
        store.sentPushes += linkedMapOf("from" to me.user, "to" to listOf(callee.id), "data" to linkedMapOf(
            "msgType" to "audio_schedule_call", "title" to "Scheduled call", "body" to "${searcher.name} is calling you",
            "image" to store.pictureOf(searcher), "match_id" to matchId, "msgTime" to store.now().toString(), "user_id" to me.user))
    }

    /** An AcceptCallRequest: a scheduled call answered; it is matched with the searcher of that schedule. */
    private fun accept(user: String, body: JsonObject) {
        val matchId = body.str("match_id") ?: return
        val peer = schedules[matchId]?.takeIf { it.second == user }?.first ?: body.str("match_user_id")
        val searcher = waiting[peer]
        if (body.bool("is_accept") != true || searcher == null) return
        schedules.remove(matchId)
        match(user, searcher, matchId)
    }

    private fun tell(user: String, body: Any) = sockets.publish("/topic/$user", body)
}
