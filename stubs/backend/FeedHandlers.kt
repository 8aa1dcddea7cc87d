// Stands in for the app's own backend, written for this app: feed posts and their events,
// comments, private replies to posts (which open chat requests), icebreakers and feelings.
package backend

import com.google.gson.JsonObject

private val feedTypes = setOf("feeling", "question", "icebreaker", "audio", "selfie")

/** Kilometres between two users, 0 when either has no location. */
fun distanceKm(a: User?, b: User): Int {
    if (a?.lat == null || a.lon == null || b.lat == null || b.lon == null) return 0
    val dLat = Math.toRadians(b.lat!! - a.lat!!)
    val dLon = Math.toRadians(b.lon!! - a.lon!!)
    val h = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(a.lat!!)) * Math.cos(Math.toRadians(b.lat!!)) * Math.sin(dLon / 2).let { it * it }
    return (12742 * Math.asin(Math.sqrt(h))).toInt()
}

/** A feed as FeedItem (or, [userFeeds], UserFeedsData; [comments], CommentFeedData) seen by [viewer]. */
fun Store.feedJson(f: Feed, viewer: User?, userFeeds: Boolean = false, comments: Boolean = false): Map<String, Any?> {
    val a = users[f.userId]!!
    return linkedMapOf<String, Any?>(
        "feed_id" to f.id, "unencrypted_id" to f.id, "user_id" to a.id, "name" to a.name, "profile_pic" to pictureOf(a),
        "gender" to (a.gender ?: ""), "yob" to (a.yob ?: 0), "city" to a.city, "country" to a.country, "user_type" to a.userType,
        "created_at" to f.createdAt, "updatedTime" to (f.updatedAt / 1000).toInt(), "distance" to distanceKm(viewer, a),
        "feedText" to f.text, "feedType" to f.type, "hashtag" to f.hashtag, "isCreator" to (viewer?.id == a.id),
        "isProfane" to false, "question_text" to f.questionText, "report_count" to f.reportedBy.size,
        "mediaData" to mapOf("colorCode" to f.colorCode, "imageUrl" to if (f.type == "selfie") f.text else null, "duration" to f.duration),
        "is_liked" to (viewer?.id in f.likes), "like_count" to f.likes.size,
        "comment_count" to this.comments.values.count { it.feedId == f.id && it.status == "active" },
    ).apply {
        if (userFeeds) put("isPlaying", 0) else { put("is_follow", viewer?.let { follows(it.id, a.id) } ?: false); put("playing", 0) }
        if (comments) putAll(mapOf("feed_status" to 0, "my_best_trait" to a.bestTrait, "price" to f.price, "user_locale" to a.locale,
            "user_version_code" to settings.appVersion, "view_count" to f.views))
    }
}

fun Store.commentJson(c: Comment): Map<String, Any?> {
    val u = users[c.userId]!!
    return linkedMapOf("comment_id" to c.id, "commentText" to c.text, "feed_id" to c.feedId, "image" to pictureOf(u),
        "isCreator" to (feeds[c.feedId]?.userId == u.id), "name" to u.name, "status" to c.status, "time" to c.time, "user_id" to u.id)
}

/** The page after [lastId] (the first page when it is null or unknown). */
fun <T> page(list: List<T>, lastId: String?, size: Int = 20, id: (T) -> String): List<T> {
    val from = lastId?.let { l -> list.indexOfFirst { id(it) == l } + 1 } ?: 0
    return list.drop(from).take(size)
}

fun Store.feedFor(id: String?): Feed = id?.let { feeds[it] }?.takeIf { !it.deleted && users[it.userId]?.deleted == false }
    ?: throw Fail("This story is no longer available")

/**
 * Opens a chat request from [me] to [to] (a story, comment or room/watch request), posting the
 * request's messages into it, and answers as SendFeedReplyResponse / AudioMatchResponse.
 */
fun Store.openRequest(me: User, to: User, origin: String, status: Int, chatType: Int, charge: String, messages: JsonObject?,
                      notifyType: String, text: String): Map<String, Any?> {
    checkNotBlocked(me)
    if (to.id == me.id) throw Fail("You cannot send a request to yourself")
    if (blockedBetween(me.id, to.id)) throw Fail("You cannot chat with this user")
    if (matches.values.any { it.origin == origin && it.has(me.id) && it.status != 8 && it.status != 9 }) throw Fail("You already sent this request")
    moveCoins(me, -charge(me, charge), charge, "Request to ${to.name}")
    val m = newMatch(me, to, status, chatType, origin)
    messages?.arr("message")?.forEach { e ->
        val o = e.asJsonObject
        postMessage(m, me.id, o.str("body") ?: "", o.int("attachmentType") ?: 0, o.str("attachmentBody"), o.str("question"),
            o.str("colorHex"), o.int("duration"))
    }
    notify(to.id, notifyType, me.id, "${me.name} $text", matchId = m.id, blur = true)
    return ok("match_id" to m.id, "message" to "Request sent", "coin_balance" to me.coins)
}

fun Router.feedRoutes(store: Store) = with(store) {

    post("/create_feed_v2") { req ->
        val me = req.me
        checkNotBlocked(me)
        val b = req.body
        val type = b.need("feedType").lowercase()
        if (type !in feedTypes) throw Fail("Unknown story type $type")
        val text = b.need("feedText")
        val since = now() - 86_400_000L
        val today = feeds.values.filter { it.userId == me.id && it.createdAt > since }
        if (today.size >= (settings.feedCreateLimit[me.gender ?: "MALE"] ?: Int.MAX_VALUE)) {
            throw Fail("You have posted today's stories", mapOf("time_left" to (today.minOf { it.createdAt } + 86_400_000L - now())))
        }
        val price = charge(me, "create_feed")
        moveCoins(me, -price, "create_feed", "Story posted")
        val code = b.str("code")
        val question = settings.iceBreakers.firstOrNull { it.code == code }?.text
        val media = b.obj("mediaData")
        val f = Feed(newId(), me.id, type, text, code, question, b.str("hashtag"), media?.str("colorCode") ?: settings.feedColors[0],
            media?.int("duration"), b.int("price") ?: 0)
        feeds[f.id] = f
        followersOf(me.id).forEach { notify(it, "following_feed", me.id, "${me.name} posted a new story", matchId = f.id) }
        ok("message" to "Story posted", "data" to feedJson(f, me), "coin_balance" to me.coins)
    }

    get("/get_feeds") { req ->
        val me = req.me
        val visible = feeds.values.reversed().filter { f ->
            !f.deleted && users[f.userId]?.deleted == false && me.id !in f.reportedBy && !blockedBetween(me.id, f.userId)
        }
        req.q("feed_id")?.let { id -> return@get ok("data" to visible.filter { it.id == id }.map { feedJson(it, me) }) }
        val author = req.q("user_id")?.takeIf { req.q("feed_type") == null }
        if (author != null) {
            return@get ok("data" to page(visible.filter { it.userId == author }, req.q("last_id")) { it.id }.map { feedJson(it, me, userFeeds = true) })
        }
        fun list(key: String) = req.q(key)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() && it != "ANY" && it != "ANYONE" }
        val types = list("feedType") ?: req.q("feed_type")?.takeIf { it != "all" }?.let { listOf(it) }
        val genders = list("gender")
        val reasons = list("login_reasion_list")
        val traits = list("my_best_trait_list")
        val minAge = req.q("min_age")?.toIntOrNull()
        val maxAge = req.q("max_age")?.toIntOrNull()
        val km = req.q("Distance")?.toIntOrNull()
        val following = req.q("is_follow")?.toBoolean()
        val chosen = visible.filter { f ->
            val a = users[f.userId]!!
            (types == null || f.type in types) && (genders == null || a.gender in genders) &&
                (reasons == null || a.loginReason in reasons) && (traits == null || a.bestTrait in traits) &&
                (minAge == null || (a.age ?: 0) >= minAge) && (maxAge == null || (a.age ?: 0) <= maxAge) &&
                (km == null || km <= 0 || distanceKm(me, a) <= km) && (following != true || follows(me.id, a.id))
        }
        chosen.forEach { it.views++ }
        ok("data" to page(chosen, req.q("last_id")) { it.id }.map { feedJson(it, me) })
    }

    post("/feed_event") { req ->
        val me = req.me
        val f = feedFor(req.body.need("feed_id"))
        when (val action = req.body.need("action").lowercase()) {
            "like", "upvote" -> if (me.id !in f.likes) {
                moveCoins(me, -charge(me, "feed_like"), "feed_like", "Liked a story")
                f.likes += me.id
                notify(f.userId, "feed_like", me.id, "${me.name} liked your story", matchId = f.id)
            }
            "dislike", "downvote" -> f.likes -= me.id
            "delete", "remove" -> if (f.userId == me.id) f.deleted = true else throw Fail("Only the author can delete a story")
            "report" -> {
                f.reportedBy[me.id] = req.body.str("report_text")
                report(me.id, f.userId, "feed", req.body.str("report_text"), mapOf("feed_id" to f.id, "feed_text" to f.text))
            }
            "share_voice_feed", "share" -> f.shares += me.id
            "profile" -> f.views++
            else -> throw Fail("Unknown action $action")
        }
        f.updatedAt = now()
        ok("message" to "Done")
    }

    get("/get_feed_comments") { req ->
        val me = req.me
        val f = feedFor(req.q("feed_id"))
        val list = comments.values.filter { it.feedId == f.id && it.status == "active" && !blockedBetween(me.id, it.userId) }.reversed()
        ok("data" to page(list, req.q("last_id")) { it.id }.map { commentJson(it) }, "feed_data" to listOf(feedJson(f, me, comments = true)))
    }
    post("/feed_comment") { req ->
        val me = req.me
        checkNotBlocked(me)
        val f = feedFor(req.body.need("feed_id"))
        if (blockedBetween(me.id, f.userId)) throw Fail("You cannot comment on this story")
        val text = req.body.str("comment") ?: req.body.str("commentText") ?: req.body.str("comment_text") ?: throw Fail("comment is required")
        val c = Comment(newId(), f.id, me.id, text.trim())
        comments[c.id] = c
        notify(f.userId, "feed_comment", me.id, "${me.name} commented: ${c.text}", matchId = f.id)
        ok("message" to "Comment posted", "data" to commentJson(c), "coin_balance" to me.coins)
    }
    post("/delete_comment") { req ->
        val me = req.me
        val c = comments[req.body.need("comment_id")] ?: throw Fail("No such comment")
        if (c.userId != me.id && feeds[c.feedId]?.userId != me.id) throw Fail("You cannot delete this comment")
        c.status = "deleted"
        ok("message" to "Comment deleted", "data" to commentJson(c))
    }
    post("/report_comment") { req ->
        val me = req.me
        val c = comments[req.body.need("comment_id")] ?: throw Fail("No such comment")
        c.reportedBy += me.id
        report(me.id, c.userId, "comment", req.body.str("report_text") ?: req.body.str("reportText"), mapOf("comment_id" to c.id))
        if (c.reportedBy.size >= settings.reportsToBlock) c.status = "reported"
        ok("message" to "Comment reported")
    }

    post("/feed_reply_req_v2") { req ->
        val me = req.me
        val f = feedFor(req.body.need("feed_id"))
        openRequest(me, users[f.userId]!!, "feed:${f.id}", 10, 0, "feed_reply", req.body, "feed", "replied to your story")
    }
    post("/feed_comment_reply_req") { req ->
        val me = req.me
        val f = feedFor(req.body.need("feed_id"))
        val c = req.body.str("comment_id")?.let { comments[it] }
        val to = user(req.body.str("comment_user_id") ?: c?.userId ?: throw Fail("comment_user_id is required"))
        openRequest(me, to, "comment:${c?.id ?: f.id}:${to.id}", 10, 0, "commentReply", req.body, "feed_comment", "replied to your comment")
    }
    post("/feed_reply_accept") { req ->
        val me = req.me
        val m = matches[req.body.need("match_id")]?.takeIf { it.has(me.id) } ?: throw Fail("No such request")
        if (m.status !in setOf(10, 11, 12)) throw Fail("This request is no longer open")
        if (now() > m.createdAt + settings.requestHours * 3_600_000L) throw Fail("This request has expired")
        setMatchStatus(m) { 1 }
        notify(m.other(me.id), "chat", me.id, "${me.name} accepted your request", matchId = m.id)
        ok("message" to "Chat started")
    }

    get("/icebreaker") { _ ->
        ok("color" to settings.feedColors, "text" to settings.iceBreakers.map {
            linkedMapOf("category" to it.category, "code" to it.code, "selected" to false, "text" to it.text, "type" to it.type)
        })
    }
    get("/get_feelings") { _ -> ok("data" to mapOf("color" to settings.feedColors, "feelings" to settings.feelings)) }
}
