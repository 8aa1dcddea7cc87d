// Stands in for the app's own backend, written for this app: sign-up and login, onboarding,
// profiles and settings, friends and follows, notifications.
package backend

// ---- views of a user, with the keys of the app's models ----

/** `userDetails` of SignupResponseNew (UserDetailsNew), with the old UserDetails spellings beside them. */
fun Store.userDetails(u: User) = linkedMapOf<String, Any?>(
    "_id" to u.id, "playerId" to u.id, "name" to u.name, "userName" to u.name, "profile_pic" to u.profilePic,
    "profilePic" to u.profilePic, "fbId" to u.fbId, "isGameLinked" to (u.fbId != null), "locale" to u.locale,
    "time" to u.createdAt.toString(), "isHost" to u.isHost, "hostStatus" to u.hostStatus,
    "isMobileLogin" to (u.loginType == "mobile"), "isMobileDeeplink" to false, "isForcefullyLinked" to false,
    "login_type" to u.loginType, "loginType" to u.loginType)

fun Store.signupReply(u: User, isNew: Boolean, product: String?, vararg extra: Pair<String, Any?>) = ok(
    "authentication" to mapOf("appName" to (product ?: "app"), "signature" to u.signature),
    "isNewUser" to isNew, "userDetails" to userDetails(u), *extra)

private fun choices(list: List<Choice>, selected: Collection<String?>) =
    list.map { linkedMapOf("key" to it.key, "selected" to (it.key in selected), "value" to it.text) }

private fun Store.reasons(u: User) = settings.loginReasons.map {
    linkedMapOf("community" to it.community, "key" to it.key, "selected" to (it.key == u.loginReason), "text" to it.text)
}

private fun Store.qna(u: User) = settings.questions.groupBy { it.category }.mapValues { (_, qs) ->
    qs.map { linkedMapOf("category" to it.category, "code" to it.code, "selected" to (it.code in u.preferredQna), "text" to it.text, "type" to it.type) }
}

private fun Store.philosophy(u: User) = settings.philosophy.map { (key, values) ->
    linkedMapOf("index" to u.philosophy[key], "key" to key, "selected" to (key in u.philosophy), "value" to values)
}

private fun location(u: User) = if (u.lon == null || u.lat == null) null else mapOf("type" to "Point", "coordinates" to listOf(u.lon, u.lat))

/** `userDetails` of OnBoardingResponse (app/onboarding/model/Data). */
fun Store.onboardingData(u: User) = linkedMapOf<String, Any?>(
    "_id" to u.id, "name" to u.name, "profile_pic" to u.profilePic, "age" to u.age, "yob" to u.yob, "gender" to u.gender,
    "areaCode" to u.areaCode, "city" to u.city, "country" to u.country, "created_at" to isoTime(u.createdAt),
    "images" to u.images, "interests" to choices(settings.interests, u.interests), "locale" to u.locale, "location" to location(u),
    "login_reason" to reasons(u), "my_best_trait" to choices(settings.traits, listOf(u.bestTrait)),
    "chatmate_trait" to choices(settings.traits, listOf(u.chatmateTrait)), "my_philosophy" to philosophy(u),
    "preferred_qna" to qna(u), "subscriptionData" to u.subscription, "user_type" to u.userType, "emailId" to u.email,
    "phoneNumber" to u.phone, "block_status" to u.blockStatus, "coins_balance" to u.coins,
    "invite_url" to "https://share.example?playerId=${u.id}", "isHost" to u.isHost, "hostStatus" to u.hostStatus,
    "sign_up_bonus" to settings.signUpBonus)

/** `coins_claim_data` of OnBoardingResponse: when the next daily claim can be made (at once for a first claim). */
fun Store.claimData(u: User) = linkedMapOf("_id" to u.id, "consecutive_count" to u.claimStreak,
    "last_daily_claim_time" to u.lastDailyClaim, "coins_claimable_at" to u.lastDailyClaim + settings.dailyClaimMillis,
    "claim_time_diff" to settings.dailyClaimMillis)

/** GetUserDetailsResponse `data` (UserProfile) or, [plain], `plain_data` (PlainData); private fields only for oneself. */
fun Store.profile(u: User, self: Boolean, plain: Boolean): Map<String, Any?> {
    val feedsOf = feeds.values.filter { it.userId == u.id && !it.deleted }
    return linkedMapOf<String, Any?>(
        "_id" to u.id, "name" to u.name, "profile_pic" to u.profilePic, "about_me" to u.aboutMe, "age" to u.age, "yob" to (u.yob ?: 0),
        "gender" to u.gender, "height" to u.height, "job_title" to u.jobTitle, "school" to u.school, "images" to u.images,
        "areaCode" to u.areaCode, "city" to u.city, "country" to u.country, "location" to location(u), "locale" to u.locale,
        "created_at" to isoTime(u.createdAt), "updated_at" to isoTime(u.updatedAt), "user_type" to u.userType,
        "login_type" to u.loginType, "fbId" to u.fbId, "isGameLinked" to (u.fbId != null), "isForcefullyLinked" to false,
        "status" to if (u.blocked) u.blockStatus else "active", "app_version" to settings.appVersion,
        "like_count" to feedsOf.sumOf { it.likes.size }, "feed_likes" to feedsOf.sumOf { it.likes.size },
        "hearts_count" to u.heartsCount, "followers_count" to followersOf(u.id).size,
        "following_count" to (follows[u.id]?.size ?: 0), "feedDMCount" to dms.values.count { it.to == u.id },
        "emailId" to if (self) u.email ?: "" else "", "phoneNumber" to if (self) u.phone ?: "" else "",
        "mobile" to if (self) u.phone else null, "subscriptionData" to if (self) u.subscription else null,
        "help_support_message" to if (self) u.helpMessages.lastOrNull() else null,
    ).apply {
        if (plain) putAll(mapOf("interests" to u.interests, "login_reason" to u.loginReason, "my_best_trait" to u.bestTrait,
            "chatmate_trait" to u.chatmateTrait, "my_philosophy" to u.philosophy, "preferred_qna" to u.preferredQna))
        else putAll(mapOf("interests" to choices(settings.interests, u.interests), "login_reason" to reasons(u),
            "my_best_trait" to choices(settings.traits, listOf(u.bestTrait)), "chatmate_trait" to choices(settings.traits, listOf(u.chatmateTrait)),
            "my_philosophy" to philosophy(u), "preferred_qna" to qna(u)))
    }
}

/** Reads `{type:"Point", coordinates:[lon, lat]}` (and city / country / areaCode) from [body] into [u]. */
private fun setPlace(u: User, body: com.google.gson.JsonObject) {
    body.obj("location")?.arr("coordinates")?.takeIf { it.size() >= 2 }?.let { u.lon = it[0].asDouble; u.lat = it[1].asDouble }
    body.str("city")?.let { u.city = it }
    body.str("country")?.let { u.country = it }
    body.int("areaCode")?.let { u.areaCode = it }
}

fun Router.accountRoutes(store: Store) = with(store) {

    /** Signs in the user with login id [loginId], creating the account when [create] and there is none. */
    fun login(req: Req, loginId: String, loginType: String?, create: Boolean): Map<String, Any?> {
        var u = byLogin[loginId]?.let { users[it] }?.takeIf { !it.deleted }
        val isNew = u == null
        if (u == null) {
            if (!create) throw Fail("No account for this login", mapOf("isNewUser" to true))
            u = User(newId(), loginId, loginType ?: "mobile")
            u.name = req.body.str("name") ?: ""
            u.profilePic = req.body.str("profile_pic") ?: ""
            u.email = req.body.str("emailId")
            u.userType = req.body.str("user_type") ?: "android"
            u.refId = req.body.str("ref_id") ?: req.body.str("playerId")
            if (u.loginType == "mobile") u.phone = loginId
            if (u.loginType == "facebook") u.fbId = loginId
            users[u.id] = u
            byLogin[loginId] = u.id
            moveCoins(u, settings.signUpBonus, "sign_up", "Welcome bonus")
        }
        req.body.str("locale")?.let { u.locale = it }
        req.firebaseUid?.let { byLogin[it] = u.id }
        sessions[u.signature] = u.id
        return signupReply(u, isNew, req.body.str("product"))
    }

    post("/login") { req -> login(req, req.body.need("_id"), req.body.str("login_type"), req.body.bool("check_user") != true) }
    post("/url_login") { req -> login(req, req.body.need("user_id"), req.body.str("login_type"), true) }
    post("/mobileLoginCheck") { req -> login(req, req.body.need("_id"), "mobile", false) }
    post("/convert_user") { req ->
        val id = req.body.need("player_id")
        val u = users[id] ?: byLogin[id]?.let { users[it] } ?: run {
            login(req, id, "facebook", true)
            users[byLogin[id]]!!
        }
        req.body.str("profile_pic")?.let { u.profilePic = it }
        req.body.str("emailId")?.let { u.email = it }
        signupReply(u, false, null, "converted_user" to true)
    }
    post("/link_web_user") { req -> req.me.webUser = req.body.need("webUser"); ok("message" to "Linked") }
    post("/mobile_fblink") { req ->
        val u = req.me
        val fbId = req.body.need("fbId")
        val owner = byLogin[fbId]
        if (owner != null && owner != u.id) throw Fail("This Facebook account belongs to another user")
        u.fbId = fbId
        byLogin[fbId] = u.id
        req.body.str("emailId")?.let { u.email = it }
        req.body.str("gender")?.let { if (u.gender == null) u.gender = it.uppercase() }
        ok("message" to "Facebook account linked")
    }
    post("/pro/deeplinkfriends") { req ->
        val u = user(req.inner.str("playerId") ?: req.me.id)
        val referrer = u.refId?.let { users[it] } ?: throw Fail("No inviting user")
        if (follows(u.id, referrer.id)) throw Fail("You are already friends with ${referrer.name}")
        follows.getOrPut(u.id) { LinkedHashSet() } += referrer.id
        follows.getOrPut(referrer.id) { LinkedHashSet() } += u.id
        moveCoins(referrer, settings.inviteCoins, "invite", "${u.name} joined from your link")
        ok("message" to "You are now friends with ${referrer.name}")
    }

    // ---- onboarding and profile ----

    get("/onboarding_status_v2") { req ->
        val u = req.me
        ok("onboarding_status" to u.onboarded, "userDetails" to onboardingData(u), "schedule_call_data" to u.scheduleCall,
            "coins_claim_data" to claimData(u))
    }
    post("/user_onboarding_v2") { req ->
        val u = req.me
        val b = req.body
        val age = b.int("age") ?: throw Fail("age is required")
        if (age < 18) throw Fail("You must be 18 or older")
        u.gender = b.need("gender").uppercase().takeIf { it == "MALE" || it == "FEMALE" } ?: throw Fail("gender must be MALE or FEMALE")
        u.age = age
        setPlace(u, b)
        u.loginReason = b.str("login_reason")?.split(',')?.firstOrNull { k -> settings.loginReasons.any { it.key == k } }
        u.bestTrait = b.str("my_best_trait")?.split(',')?.firstOrNull { k -> settings.traits.any { it.key == k } }
        u.chatmateTrait = b.str("chatmate_trait")?.split(',')?.firstOrNull { k -> settings.traits.any { it.key == k } }
        u.preferredQna = b.strings("preferred_qna")?.filter { c -> settings.questions.any { it.code == c } } ?: emptyList()
        u.onboarded = true
        u.updatedAt = now()
        ok("message" to "Onboarding complete")
    }
    get("/get_user_details") { req ->
        val viewer = req.me
        val u = user(req.q("user_id") ?: viewer.id)
        if (u.id != viewer.id && blockedBetween(u.id, viewer.id)) throw Fail("This profile is not available")
        val self = u.id == viewer.id
        ok("data" to profile(u, self, false), "plain_data" to profile(u, self, true), "is_follow" to follows(viewer.id, u.id))
    }
    post("/edit_user_details") { req ->
        val u = req.me
        val b = req.body
        b.str("name")?.let { if (it.isBlank()) throw Fail("Name cannot be empty"); u.name = it.trim() }
        b.int("age")?.let { if (it < 18) throw Fail("You must be 18 or older"); u.age = it }
        b.str("about_me")?.let { u.aboutMe = it }
        b.str("height")?.let { u.height = it }
        b.str("job_title")?.let { u.jobTitle = it }
        b.str("school")?.let { u.school = it }
        b.strings("images")?.let { u.images = it; if (it.isNotEmpty()) u.profilePic = it[0] }
        b.strings("interests")?.let { list -> u.interests = list.filter { k -> settings.interests.any { it.key == k } } }
        b.obj("my_philosophy")?.let { o -> u.philosophy = o.entrySet().filter { it.key in settings.philosophy }.associate { it.key to it.value.asInt } }
        b.strings("preferred_qna")?.let { list -> u.preferredQna = list.filter { c -> settings.questions.any { it.code == c } } }
        b.str("phoneNumber")?.let { u.phone = it }
        b.str("emailId")?.let { u.email = it }
        b.str("locale")?.let { u.locale = it }
        setPlace(u, b)
        u.updatedAt = now()
        ok("message" to "Profile updated")
    }
    post("/settings") { req ->
        val u = req.me
        req.body.str("phoneNumber")?.let { u.phone = it }
        req.body.str("emailId")?.let { u.email = it }
        req.body.str("locale")?.let { u.locale = it }
        setPlace(u, req.body)
        u.updatedAt = now()
        ok("message" to "Settings saved")
    }
    post("/update_user_location") { req -> setPlace(req.me, req.body); ok("message" to "Location updated") }
    post("/delete_account") { req ->
        val u = req.me
        u.deleted = true
        u.deleteReason = req.body.str("reason")
        byLogin.values.removeAll { it == u.id }
        sessions.values.removeAll { it == u.id }
        follows.remove(u.id)
        follows.values.forEach { it.remove(u.id) }
        ok("message" to "Account deleted")
    }
    post("/help_support") { req -> req.me.helpMessages += req.body.need("help_support_message"); ok("message" to "Thanks, we will get back to you") }
    post("/unblock_user") { req ->
        val u = req.me
        when {
            u.blockStatus == "hard_block" -> throw Fail("This account is blocked", mapOf("block_status" to u.blockStatus))
            u.blocked -> throw Fail("Your block ends later", mapOf("block_status" to u.blockStatus, "blocked_user_time" to u.blockedTill))
        }
        u.blockStatus = "unblocked"
        u.blockedTill = 0
        ok("message" to "Unblocked")
    }
    post("/fcm_access") { req ->
        val u = user(req.body.str("user_id") ?: req.me.id)
        u.fcmToken = req.body.need("fcm_token")
        ok("message" to "Token saved")
    }

    // ---- friends and follows ----

    post("/getfriendslist") { req ->
        val u = user(req.inner.str("playerId") ?: req.me.id)
        ok("friends" to u.gameFriends.values.map { f ->
            LinkedHashMap(f).apply { if (byLogin.containsKey(f["id"])) put("type", "app_user") }
        })
    }
    post("/updategamefriends") { req ->
        val u = user(req.inner.str("playerId") ?: req.me.id)
        req.inner.arr("friends")?.forEach { f ->
            val o = f.asJsonObject
            o.str("id")?.let { id -> u.gameFriends[id] = linkedMapOf("id" to id, "image" to o.str("image"), "name" to o.str("name"), "type" to o.str("type")) }
        }
        ok("message" to "${u.gameFriends.size} friends saved")
    }
    post("/follow_event") { req ->
        val me = req.me
        val target = user(req.body.need("user_id"))
        if (target.id == me.id) throw Fail("You cannot follow yourself")
        if (blockedBetween(me.id, target.id)) throw Fail("You cannot follow this user")
        val set = follows.getOrPut(me.id) { LinkedHashSet() }
        val event = req.body.str("event")?.lowercase() ?: ""
        val follow = if (event.startsWith("unfollow")) false else if (event.startsWith("follow")) true else target.id !in set
        if (follow && set.add(target.id)) notify(target.id, "follow", me.id, "${me.name} started following you", matchId = me.id)
        if (!follow) set.remove(target.id)
        ok("message" to if (follow) "Following ${target.name}" else "Unfollowed ${target.name}", "coin_balance" to me.coins)
    }
    get("/get_follow_data") { req ->
        val viewer = req.me
        val u = user(req.q("user_id") ?: viewer.id)
        fun row(id: String) = users[id]?.takeIf { !it.deleted }?.let {
            linkedMapOf("is_follow" to follows(viewer.id, id), "user_id" to id, "user_name" to it.name, "isRemoved" to false)
        }
        ok("followers" to followersOf(u.id).mapNotNull { row(it) }, "following" to (follows[u.id] ?: emptySet<String>()).mapNotNull { row(it) })
    }

    // ---- notifications ----

    get("/get_notifications") { req ->
        val me = req.me
        val mine = notifications.filter { it.userId == me.id }.sortedByDescending { it.time }
        val after = req.q("last_id")?.let { id -> mine.indexOfFirst { it.id == id } + 1 } ?: 0
        ok("data" to mine.drop(after).take(20).map { n ->
            val from = n.fromUserId?.let { users[it] }
            linkedMapOf("_id" to n.id, "user_id" to (n.fromUserId ?: ""), "msgType" to n.type, "notification_type" to n.type,
                "message" to n.message, "body" to n.body, "image" to from?.let { pictureOf(it) }, "isBlur" to n.blur,
                "match_id" to n.matchId, "msgTime" to n.time, "is_follow" to (n.fromUserId?.let { follows(me.id, it) } ?: false))
        })
    }
    post("/send_app_notification") { req ->
        val me = req.me
        val to = req.body.strings("user_ids") ?: throw Fail("user_ids is required")
        to.filter { users.containsKey(it) }.forEach {
            notify(it, req.body.str("notification_type") ?: req.body.str("msgType") ?: "chat", me.id, req.body.str("message"),
                req.body.str("body"), req.body.str("match_id"), req.body.bool("isBlur") ?: false)
        }
        sentPushes += linkedMapOf("from" to me.id, "to" to to, "data" to req.body.plain())
        ok("message" to "Sent")
    }
    post("/send_calling_notification") { req ->
        val me = req.me
        val to = user(req.body.need("user_id"))
        notify(to.id, req.body.str("msgType") ?: "audio_call", me.id, req.body.str("title"), req.body.str("body"), req.body.str("match_id"))
        sentPushes += linkedMapOf("from" to me.id, "to" to listOf(to.id), "data" to req.body.plain())
        ok("message" to "Calling ${to.name}")
    }
    post("/send_typing_notification") { req ->
        val me = req.me
        val to = user(req.body.need("user_id"))
        sentPushes += linkedMapOf("from" to me.id, "to" to listOf(to.id), "data" to req.body.plain())
        ok("message" to "Sent")
    }
}
