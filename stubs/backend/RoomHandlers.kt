// Stands in for the app's own backend, written for this app: the talk-rooms service (list,
// create, join, privacy, reports, chat requests, OpenVidu tokens) and the watch-together service.
package backend

fun Router.roomRoutes(store: Store) = with(store) {

    fun speakerJson(r: Room, id: String) = users[id]?.let { u ->
        linkedMapOf("is_admin" to (id == r.createdBy), "user_id" to id, "bio" to u.aboutMe, "name" to u.name, "isMute" to false,
            "attachmentType" to 0, "sound_level" to 0)
    }

    /** RoomsData (the list) as [viewer] sees it. */
    fun roomsData(r: Room, viewer: User): Map<String, Any?> {
        val creator = users[r.createdBy]!!
        return linkedMapOf("talk_room" to r.id, "created_at" to r.createdAt, "created_by" to creator.id, "created_name" to creator.name,
            "is_admin" to (viewer.id == creator.id), "is_topic_end" to r.ended, "yob" to (creator.yob ?: 0), "age" to (creator.age ?: 0),
            "distance" to distanceKm(viewer, creator), "connected_speakers" to r.speakers.mapNotNull { speakerJson(r, it) },
            "connected_users" to r.audience.mapNotNull { id -> users[id]?.let { mapOf("user_id" to id, "name" to it.name) } })
    }

    /** CreateTalkRoomResponse `data` (app/room/response/Data). */
    fun roomData(r: Room, viewer: User): Map<String, Any?> {
        val creator = users[r.createdBy]!!
        return linkedMapOf("_id" to r.id, "created_at" to r.createdAt, "created_by" to creator.id, "created_name" to creator.name,
            "country" to creator.country, "locale" to creator.locale, "yob" to (creator.yob ?: 0), "is_admin" to (viewer.id == creator.id),
            "is_topic_end" to r.ended, "isHost" to creator.isHost, "joined_users" to r.joined.toList(),
            "connected_speakers" to r.speakers.mapIndexedNotNull { i, id ->
                users[id]?.let { linkedMapOf("speaker_sheet_id" to "$i", "is_empty" to false, "is_admin" to (id == r.createdBy),
                    "is_speaker" to true, "user_id" to id, "date" to r.createdAt, "name" to it.name, "isMute" to false,
                    "sound_level" to 0, "attachmentType" to 0) }
            },
            "connected_users" to r.audience.mapNotNull { id -> users[id]?.let { linkedMapOf("user_id" to id, "name" to it.name,
                "profile_picture" to pictureOf(it)) } })
    }

    fun noBlock(u: User) = arrayOf("blocked_till" to u.blockedTill, "blocked_user_time" to u.blockedTill,
        "user_block_count" to reports.count { it["reported_user_id"] == u.id })

    get("/get_topic_room") { req ->
        val me = req.me
        checkNotBlocked(me)
        val open = rooms.values.reversed().filter { r ->
            !r.ended && (!r.private || r.createdBy == me.id || me.id in r.joined) && !blockedBetween(me.id, r.createdBy) &&
                users[r.createdBy]?.deleted == false
        }
        ok("data" to page(open, req.q("last_id")) { it.id }.map { roomsData(it, me) }, *noBlock(me))
    }
    post("/create_talk_room") { req ->
        val me = req.me
        checkNotBlocked(me)
        if (rooms.values.any { it.createdBy == me.id && !it.ended }) throw Fail("You already have an open room")
        moveCoins(me, -settings.roomCreatorCoinDeduct, "room_create", "Room created")
        val r = Room(newId(), me.id)
        r.speakers += me.id
        r.joined += me.id
        rooms[r.id] = r
        followersOf(me.id).forEach { notify(it, "rooms_create", me.id, "${me.name} started a room", matchId = r.id) }
        ok("data" to roomData(r, me), "message" to "Room created", *noBlock(me))
    }

    /** POST /chat on the rooms host: join a room as speaker or audience. */
    fun joinRoom(req: Req): Map<String, Any?> {
        val me = req.me
        checkNotBlocked(me)
        val r = rooms[req.body.need("topic_id")]?.takeIf { !it.ended } ?: throw Fail("This room has ended")
        if (blockedBetween(me.id, r.createdBy)) throw Fail("You cannot join this room")
        if (r.private && me.id != r.createdBy && me.id !in r.joined) throw Fail("This room is private")
        if (req.body.bool("is_speaker") == true && me.id !in r.speakers) {
            moveCoins(me, -settings.roomSpeakerCoinDeduct, "room_speaker", "Spoke in ${users[r.createdBy]?.name}'s room")
            r.audience -= me.id
            r.speakers += me.id
        } else if (me.id !in r.speakers) {
            r.audience += me.id
        }
        r.joined += me.id
        return ok("data" to roomData(r, me), "message" to "Joined", *noBlock(me))
    }
    post("/toggle_room_status") { req ->
        val me = req.me
        val r = rooms[req.body.need("room_id")] ?: throw Fail("No such room")
        if (r.createdBy != me.id) throw Fail("Only the room's creator can change it")
        r.private = req.body.bool("status") ?: !r.private
        ok("message" to if (r.private) "Room is private" else "Room is public")
    }
    post("/report_rooms") { req ->
        val me = req.me
        val b = req.body
        val r = b.str("room_id")?.let { rooms[it] }
        val reported = b.str("report_user_id") ?: r?.createdBy
        report(me.id, reported, if (b.bool("is_room_report") == true) "room" else "room_user", b.str("report_text"),
            mapOf("room_id" to r?.id, "report_user_type" to b.str("report_user_type")))
        if (b.bool("is_room_report") == true && r != null) {
            r.reports += mapOf("by" to me.id, "text" to b.str("report_text"))
            if (r.reports.size >= settings.reportsToBlock) r.ended = true
        }
        ok("message" to "Reported", "block" to (reported?.let { users[it]?.blocked } ?: false))
    }
    post("/velvitix_rooms_chat_request") { req ->
        val me = req.me
        val to = req.body.str("room_match_id")?.let { users[it] } ?: throw Fail("Choose whom to send the request to")
        openRequest(me, to, "room:${req.body.str("room_id")}:${to.id}", 12, 5, "velvitixRoomsReq", req.body, "chat", "sent you a chat request from a room")
    }
    // OpenVidu's token call carries its basic auth, not the user's headers: any open room's session gets a token
    post("/call") { req ->
        val r = rooms[req.body.need("sessionId")]?.takeIf { !it.ended } ?: return@post Raw("\"\"".toByteArray(), "text/plain", 404)
        val ws = (settings.openviduUrl ?: "$baseUrl/").replaceFirst("http", "ws").trimEnd('/')
        // The token is made up here from newId, with no OpenVidu server behind it, whereas a real
        // OpenVidu server creates each token itself and only accepts tokens it issued when a
        // participant connects.
        Raw("\"$ws/openvidu?sessionId=${r.id}&token=tok_${newId()}\"")
    }

    // ---- watch together ----

    fun videoJson(v: VideoRoom, viewer: User) = linkedMapOf<String, Any?>(
        "video_room" to v.id, "watch_id" to v.watchId, "title" to v.title, "author" to users[v.createdBy]?.name,
        "created_at" to v.createdAt, "is_admin" to (viewer.id == v.createdBy), "is_private" to v.private,
        "stream_url" to "https://www.youtube.com/watch?v=${v.watchId}", "thumbnail_url" to "https://img.youtube.com/vi/${v.watchId}/hqdefault.jpg",
        "video_duration" to 0, "connected_users" to v.users.mapNotNull { id -> users[id]?.let { mapOf("user_id" to id, "name" to it.name) } })

    get("/get_video_room") { req ->
        val me = req.me
        val open = videoRooms.values.reversed().filter { v -> v.users.isNotEmpty() && (!v.private || me.id in v.users) && !blockedBetween(me.id, v.createdBy) }
        ok("data" to page(open, req.q("last_item")) { it.id }.map { videoJson(it, me) })
    }

    /** POST /chat on the watch-together host: join the room of a video, opening one if there is none. */
    fun watchRoom(req: Req): Map<String, Any?> {
        val me = req.me
        val video = req.body.need("video_id")
        val v = videoRooms[video] ?: videoRooms.values.lastOrNull { it.watchId == video && !it.private }
            ?: VideoRoom(newId(), video, me.id, "Video $video").also { videoRooms[it.id] = it }
        videoRooms.values.forEach { if (it !== v) it.users -= me.id }
        v.users += me.id
        return ok("data" to videoJson(v, me), "message" to "Joined")
    }
    post("/chat") { req ->
        if (req.body.has("topic_id") || "room" in req.host) joinRoom(req) else watchRoom(req)
    }
    post("/watch_together_chat_request") { req ->
        val me = req.me
        val to = user(req.body.need("watch_match_id"))
        openRequest(me, to, "watch:${req.body.str("room_id")}:${to.id}", 12, 6, "watchTogetherReq", req.body, "chat", "sent you a chat request while watching")
    }
}
