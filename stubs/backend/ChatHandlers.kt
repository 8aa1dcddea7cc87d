// Stands in for the app's own backend, written for this app: chat-now matchmaking and the chat
// service (relay, end, reveal, hearts), the anonymous-message service, and the REST side of
// calls (call logs, call-to-chat requests, reports, scheduled calls).
package backend

private fun prefers(pref: String, gender: String?) = pref.uppercase() !in setOf("MALE", "FEMALE") || pref.equals(gender, true)

fun Router.chatRoutes(store: Store) = with(store) {

    // ---- chat now: a queue of searching users; a match is written to both users' friend nodes ----

    post("/chat_now") { req ->
        val me = req.me
        checkNotBlocked(me)
        val b = req.body
        val pref = b.str("prefer_gender") ?: "ANYONE"
        val since = now() - 86_400_000L
        val used = callLogs.count { it["kind"] == "chat_now" && it["user_id"] == me.id && (it["time"] as Long) > since }
        val free = (settings.chatNowFree[me.gender ?: "MALE"] ?: 0) - used
        val cost = (b.int("deduct_coin") ?: 0).takeIf { it > 0 } ?: if (free > 0) 0 else charge(me, "chat_now")
        if (cost > me.coins) throw Fail("Not enough coins", mapOf("coin_balance" to me.coins))
        searches.values.removeAll { it.userId == me.id }
        callLogs += linkedMapOf("kind" to "chat_now", "user_id" to me.id, "time" to now())
        writeTimelog(me)
        val exclude = (b.strings("usersList") ?: emptyList()).toSet()
        val other = searches.values.firstOrNull { t ->
            val them = users[t.userId]
            them != null && !them.deleted && t.userId !in exclude && me.id !in t.exclude && !blockedBetween(me.id, t.userId) &&
                prefers(pref, them.gender) && prefers(t.preferGender, me.gender) && them.coins >= t.deductCoin
        }
        if (other == null) {
            val t = SearchTicket(newId(), me.id, me.gender ?: "MALE", pref, cost, exclude)
            searches[t.id] = t
            return@post ok("isMatchFound" to false, "app_match_id" to t.id, "message" to "Searching")
        }
        searches.remove(other.id)
        val them = users[other.userId]!!
        moveCoins(me, -cost, "chat_now", "Chat with ${them.name}")
        moveCoins(them, -other.deductCoin, "chat_now", "Chat with ${me.name}")
        // An active text chat (matchStatus 1, chat_type 0): the app's chat-now screen opens the chat on that status.
        val m = newMatch(me, them, 1, 0, "chat_now")
        ok("isMatchFound" to true, "app_match_id" to m.id, "message" to "Matched with ${them.name}")
    }
    fun endSearch(req: Req): Map<String, Any?> {
        val me = req.me
        if (!searches.values.removeAll { it.userId == me.id }) throw Fail("No search to end")
        return ok("message" to "Search ended")
    }
    post("/end_search_app") { req -> endSearch(req) }
    post("/ng/EndSearchAPI_NG") { req -> endSearch(req) }

    // ---- the chat service ----

    fun matchOf(req: Req, key: String): Match {
        val me = req.me
        return matches[req.body.need(key)]?.takeIf { it.has(me.id) } ?: throw Fail("No such chat")
    }

    post("/send_msg_api") { req ->
        val me = req.me
        val m = matchOf(req, "matchId")
        if (m.status == 8 || m.status == 9) throw Fail("This chat has ended")
        postMessage(m, me.id, req.body.need("message"))
        ok("message" to "Sent")
    }
    post("/end_convo") { req ->
        val me = req.me
        // A report from a profile opened from a story: no chat to end, the reported user is in block_data.
        val blockData = req.body.obj("block_data")
        if (req.body.str("matchId").isNullOrEmpty() && blockData != null) {
            val other = user(blockData.need("reportee_user_id"))
            blocks.getOrPut(me.id) { LinkedHashSet() } += other.id
            report(me.id, other.id, "profile", blockData.str("report_text"))
            return@post ok("message" to "User reported")
        }
        val m = matchOf(req, "matchId")
        m.endedBy = me.id
        setMatchStatus(m) { if (it == me.id) 8 else 9 }
        req.body.obj("block_data")?.let { bd ->
            val other = m.other(me.id)
            blocks.getOrPut(me.id) { LinkedHashSet() } += other
            report(me.id, other, "chat", bd.str("report_text"), mapOf("match_id" to m.id))
        }
        callLogs += linkedMapOf("kind" to "chat_end", "match_id" to m.id, "user_id" to me.id,
            "total_chat_count" to req.body.str("totalChatCount"), "time" to now())
        ok("message" to "Chat ended")
    }
    post("/send_long_convo_gif") { req ->
        val m = matchOf(req, "matchId")
        m.revealed = true
        updateFriends(m) { mapOf("tapToReveal" to false, "updatedTime" to now().toString()) }
        ok("message" to "Pictures revealed")
    }
    post("/update_heart_count") { req ->
        val me = req.me
        val m = matchOf(req, "botMatchId")
        user(m.other(me.id)).heartsCount++
        notify(m.other(me.id), "chat", me.id, "${me.name} sent you a heart", matchId = m.id)
        ok("message" to "Heart sent")
    }
    post("/") { req ->
        // the utility host's chat log: {matchId, matchUserId, userId}
        callLogs += linkedMapOf("kind" to "utility", "match_id" to req.body.str("matchId"), "user_id" to req.me.id,
            "match_user_id" to req.body.str("matchUserId"), "time" to now())
        ok("message" to "Logged")
    }

    // ---- anonymous and named private messages (feed host) ----

    fun threadJson(t: DmThread, me: User): Map<String, Any?> {
        val otherId = if (t.from == me.id) t.to else t.from
        val other = users[otherId]
        val hidden = t.anon && t.from != me.id
        return linkedMapOf("chat_id" to t.id, "playerId" to otherId, "name" to if (hidden) "Anonymous" else other?.name,
            "image" to if (hidden) null else other?.let { pictureOf(it) }, "fb_id" to if (hidden) null else other?.fbId,
            "isAnon" to t.anon, "isFeedAnon" to false, "is_chat_owner" to (t.from == me.id), "gameId" to "app",
            "locale" to other?.locale, "utime" to t.updated.toString(),
            "msg" to t.messages.map { linkedMapOf("is_feed_anon" to false, "is_sender" to (it.sender == me.id), "message" to it.text,
                "time" to it.time.toString(), "is_web" to it.web) })
    }

    fun dmSend(me: User, t: DmThread, text: String): Map<String, Any?> {
        val blocked = t.blocked || blockedBetween(t.from, t.to)
        if (!blocked) {
            t.messages += DmMessage(me.id, text)
            t.updated = now()
            notify(if (t.from == me.id) t.to else t.from, "dm", if (t.anon && t.from == me.id) null else me.id, text)
        }
        return ok("message" to if (blocked) "This user does not accept your messages" else "Sent", "isBlock" to blocked,
            "isSubscribed" to (me.subscription != null))
    }

    post("/get_messages") { req ->
        val me = user(req.inner.str("playerId") ?: req.me.id)
        val since = req.inner.str("utime")?.toLongOrNull() ?: 0L
        val mine = dms.values.filter { (it.from == me.id || it.to == me.id) && me.id !in it.deletedFor && it.updated > since }
            .sortedByDescending { it.updated }.map { threadJson(it, me) }
        ok("allMessages" to mine, "chat_message_object" to mine.associateBy { it["chat_id"] as String })
    }
    post("/save_send_dm") { req ->
        val me = req.me
        val b = req.inner
        val to = user(b.need("to"))
        if (to.id == me.id) throw Fail("You cannot message yourself")
        val anon = b.bool("anon") ?: false
        val existing = dms.values.firstOrNull { it.from == me.id && it.to == to.id && it.anon == anon }
        val t = existing ?: DmThread(newId(), me.id, to.id, anon, b.bool("fbFriend") ?: false).also { dms[it.id] = it }
        dmSend(me, t, b.need("message")) + mapOf("MsgSendDetailsStatus" to true, "hasBotLink" to false, "isFirstMsg" to (existing == null))
    }
    post("/send_reply_to_dm") { req ->
        val me = req.me
        val b = req.inner
        val t = dms[b.need("chat_id")]?.takeIf { it.from == me.id || it.to == me.id } ?: throw Fail("No such conversation")
        if (b.bool("is_report") == true) {
            report(me.id, if (t.from == me.id) t.to else t.from, "dm", b.str("message"), mapOf("chat_id" to t.id))
            return@post ok("message" to "Reported", "isBlock" to t.blocked, "isSubscribed" to (me.subscription != null))
        }
        // replying privately is what the premium ("reply privately") plans buy
        if (((me.subscription?.get("expiryTimeMillis") as? Number)?.toLong() ?: 0L) < now())
            throw Fail("Replying privately needs a premium plan", mapOf("isBlock" to false, "isSubscribed" to false))
        dmSend(me, t, b.need("message"))
    }
    post("/delete_chat_id") { req ->
        val me = user(req.inner.str("playerId") ?: req.me.id)
        (dms[req.inner.need("chat_id")] ?: throw Fail("No such conversation")).deletedFor += me.id
        ok("message" to "Conversation deleted")
    }
    post("/block_user") { req ->
        val me = user(req.inner.str("playerId") ?: req.me.id)
        val t = req.inner.str("chat_id")?.let { dms[it] }
        val other = req.inner.str("reportedPlayerId") ?: t?.let { if (it.from == me.id) it.to else it.from } ?: throw Fail("reportedPlayerId is required")
        blocks.getOrPut(me.id) { LinkedHashSet() } += other
        t?.blocked = true
        ok("chatid_blocked" to true, "isChat_IdBolck" to true)
    }

    // ---- calls (the REST side; matching and signalling run over the socket stand-ins) ----

    post("/update_audio_log") { req ->
        val me = req.me
        callLogs += linkedMapOf("kind" to "call", "match_id" to req.body.str("audio_match_id"), "user_id" to me.id,
            "ended_by" to req.body.str("ended_by"), "duration" to req.body.str("call_duration"), "video" to req.body.bool("video"), "time" to now())
        ok("message" to "Call logged")
    }
    post("/audio_chat_request") { req ->
        val me = req.me
        val callId = req.body.need("audio_match_id")
        val pair = callMatches[callId] ?: throw Fail("Unknown call")
        if (me.id != pair.first && me.id != pair.second) throw Fail("Unknown call")
        val other = user(if (me.id == pair.first) pair.second else pair.first)
        val origin = "call:$callId"
        val open = matches.values.firstOrNull { it.origin == origin }
        if (open != null) {
            if (open.a == me.id) throw Fail("You already sent this request")
            setMatchStatus(open) { 2 }
            notify(other.id, "chat", me.id, "${me.name} accepted your chat request", matchId = open.id)
            return@post ok("match_id" to open.id, "message" to "You can chat now")
        }
        val video = req.body.bool("video") ?: false
        val m = newMatch(me, other, 12, if (video) 4 else 3, origin, video)
        notify(other.id, "chat", me.id, "${me.name} wants to keep chatting", matchId = m.id)
        ok("match_id" to m.id, "message" to "Request sent")
    }
    post("/audio_call_report") { req ->
        val me = req.me
        report(me.id, req.body.need("match_user_id"), "call", req.body.str("reason"), mapOf("match_id" to req.body.str("audio_match_id")))
        ok("message" to "Reported")
    }
    fun schedule(req: Req, active: Boolean): Map<String, Any?> {
        val me = req.me
        val b = req.body
        val data = linkedMapOf<String, Any?>("call_time" to (b.str("call_time") ?: "5PM-9PM"), "chat_type" to (b.int("chat_type") ?: 1),
            "gender" to (b.str("gender") ?: me.gender), "is_active" to active, "matchGender" to b.str("matchGender"))
        me.scheduleCall = data
        return ok("message" to if (active) "Scheduled calls on" else "Scheduled calls off", "schedule_call_data" to data)
    }
    post("/schedule_call_enable") { req -> schedule(req, true) }
    post("/schedule_call_disable") { req -> schedule(req, false) }
}
