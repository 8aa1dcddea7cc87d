// Stands in for the app's own backend, written for this app: the in-memory store behind the REST
// handlers, and the server-side writes into the Firebase stand-ins (chat matches, coins, timelogs,
// subscription data).
package backend

import com.google.firebase.Timestamp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class User(val id: String, val loginId: String, var loginType: String) {
    val signature: String = UUID.randomUUID().toString().replace("-", "")
    val createdAt: Long = System.currentTimeMillis()
    var updatedAt: Long = createdAt
    var name: String = ""
    var profilePic: String = ""
    var email: String? = null
    var phone: String? = null
    var locale: String = "en"
    var userType: String = "android"
    var fbId: String? = null
    var webUser: String? = null
    var refId: String? = null

    // onboarding
    var onboarded = false
    var age: Int? = null
    var gender: String? = null
    var areaCode: Int? = null
    var city: String? = null
    var country: String? = null
    var lon: Double? = null
    var lat: Double? = null
    var loginReason: String? = null
    var bestTrait: String? = null
    var chatmateTrait: String? = null
    var preferredQna: List<String> = emptyList()

    // profile
    var aboutMe: String? = null
    var height: String? = null
    var jobTitle: String? = null
    var school: String? = null
    var images: List<String> = emptyList()
    var interests: List<String> = emptyList()
    var philosophy: Map<String, Int> = emptyMap()

    var coins: Long = 0
    /** The last daily claim (a rewarded check-in) and how many days in a row it was made. */
    var lastDailyClaim: Long = 0
    var claimStreak = 0
    var isHost = false
    var hostStatus: String? = null
    var blockStatus: String = "unblocked"
    var blockedTill: Long = 0
    var scheduleCall: Map<String, Any?>? = null
    var subscription: Map<String, Any?>? = null
    var fcmToken: String? = null
    var heartsCount = 0
    var deleted = false
    var deleteReason: String? = null
    val helpMessages = ArrayList<String>()
    val gameFriends = LinkedHashMap<String, Map<String, Any?>>()

    val yob: Int? get() = age?.let { thisYear() - it }
    val blocked: Boolean get() = blockStatus != "unblocked" && blockedTill > System.currentTimeMillis()
}

class Feed(val id: String, val userId: String, val type: String, val text: String, val code: String?, val questionText: String?,
           val hashtag: String?, val colorCode: String, val duration: Int?, val price: Int) {
    val createdAt = System.currentTimeMillis()
    var updatedAt = createdAt
    val likes = LinkedHashSet<String>()
    val reportedBy = LinkedHashMap<String, String?>()
    val shares = ArrayList<String>()
    var views = 0
    var deleted = false
}

class Comment(val id: String, val feedId: String, val userId: String, val text: String) {
    val time = System.currentTimeMillis()
    var status = "active"
    val reportedBy = LinkedHashSet<String>()
}

class Notification(val id: String, val userId: String, val type: String, val fromUserId: String?, val message: String?,
                   val body: String?, val matchId: String?, val blur: Boolean, val time: Long = System.currentTimeMillis())

/** A chat between two users, mirrored into each user's friend node in Firebase. */
class Match(val id: String, val a: String, val b: String, var status: Int, val chatType: Int, val origin: String) {
    val createdAt = System.currentTimeMillis()
    val messages = ArrayList<Map<String, Any?>>()
    var endedBy: String? = null
    var revealed = false
    fun other(userId: String) = if (userId == a) b else a
    fun has(userId: String) = userId == a || userId == b
}

class SearchTicket(val id: String, val userId: String, val gender: String, val preferGender: String, val deductCoin: Int,
                   val exclude: Set<String>, val time: Long = System.currentTimeMillis())

/** One private (anonymous or named) message thread of the feed host's DM service. */
class DmThread(val id: String, val from: String, val to: String, val anon: Boolean, val fbFriend: Boolean) {
    val messages = ArrayList<DmMessage>()
    var updated = System.currentTimeMillis()
    val deletedFor = HashSet<String>()
    var blocked = false
}

class DmMessage(val sender: String, val text: String, val time: Long = System.currentTimeMillis(), val web: Boolean = false)

class Room(val id: String, val createdBy: String) {
    val createdAt = System.currentTimeMillis()
    var private = false
    var ended = false
    val speakers = LinkedHashSet<String>()
    val audience = LinkedHashSet<String>()
    val joined = LinkedHashSet<String>()
    val reports = ArrayList<Map<String, Any?>>()
}

class VideoRoom(val id: String, val watchId: String, val createdBy: String, val title: String) {
    val createdAt = System.currentTimeMillis()
    var private = false
    val users = LinkedHashSet<String>()
}

class LedgerEntry(val id: String, val userId: String, val amount: Int, val action: String, val type: String,
                  val info: String, val duration: Int?, val paid: String? = null, val time: Long = System.currentTimeMillis())

class Purchase(val id: String, val userId: String, val kind: String, val data: Any?, val verified: Boolean,
               val time: Long = System.currentTimeMillis())

fun thisYear(): Int = java.util.Calendar.getInstance()[java.util.Calendar.YEAR]

class Store(val settings: BackendSettings, val baseUrl: String) {
    val users = LinkedHashMap<String, User>()
    /** Login ids (phone number, Facebook / Google / Firebase uid) to user ids. */
    val byLogin = HashMap<String, String>()
    val sessions = HashMap<String, String>()
    val feeds = LinkedHashMap<String, Feed>()
    val comments = LinkedHashMap<String, Comment>()
    val follows = HashMap<String, LinkedHashSet<String>>()
    val blocks = HashMap<String, LinkedHashSet<String>>()
    val reports = ArrayList<Map<String, Any?>>()
    val notifications = ArrayList<Notification>()
    val matches = LinkedHashMap<String, Match>()
    val searches = LinkedHashMap<String, SearchTicket>()
    val dms = LinkedHashMap<String, DmThread>()
    val rooms = LinkedHashMap<String, Room>()
    val videoRooms = LinkedHashMap<String, VideoRoom>()
    val ledger = ArrayList<LedgerEntry>()
    val purchases = ArrayList<Purchase>()
    val orders = LinkedHashMap<String, Map<String, Any?>>()
    val callLogs = ArrayList<Map<String, Any?>>()
    /** Call matches to their two users, for the call endpoints; the call matchmaker (a socket stand-in) fills it. */
    val callMatches = HashMap<String, Pair<String, String>>()
    val uploads = LinkedHashMap<String, Upload>()
    val displayed = HashMap<String, LinkedHashSet<String>>()
    val apiFailures = ArrayList<Map<String, Any?>>()
    val sentPushes = ArrayList<Map<String, Any?>>()

    class Upload(val id: String, val key: String, val contentType: String, val bytes: ByteArray)

    private var counter = 0L

    /** A new 24-hex-digit id: seconds since the epoch, then a running counter. */
    fun newId(): String = "%08x%016x".format(System.currentTimeMillis() / 1000, ++counter)

    fun now() = System.currentTimeMillis()

    fun user(id: String?): User = id?.let { users[it] }?.takeIf { !it.deleted } ?: throw Fail("No such user")

    fun isoTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    fun blockedBetween(a: String, b: String) = blocks[a]?.contains(b) == true || blocks[b]?.contains(a) == true

    fun follows(follower: String, followee: String) = follows[follower]?.contains(followee) == true

    fun followersOf(userId: String) = follows.filterValues { userId in it }.keys

    /** The image URL the config names for a user ([BackendSettings] serves them under /profile/). */
    fun pictureOf(u: User) = u.profilePic.ifEmpty { "$baseUrl/profile/profile_${u.id}" }

    // ---- coins ----

    /** Moves [amount] coins into (or, negative, out of) a balance, writes the ledger and Firestore `user_coins`. */
    fun moveCoins(u: User, amount: Int, action: String, info: String, duration: Int? = null, paid: String? = null) {
        if (amount == 0) return
        if (amount < 0 && u.coins + amount < 0) throw Fail("Not enough coins", mapOf("coin_balance" to u.coins))
        u.coins += amount
        ledger += LedgerEntry(newId(), u.id, Math.abs(amount), action, if (amount > 0) "credit" else "debit", info, duration, paid)
        FirebaseFirestore.getInstance().collection("user_coins").document(u.id)
            .set(mapOf("coins_balance" to u.coins, "updated_time" to now()))
    }

    /** The charge for [action] by gender, from [BackendSettings.coinCharges]. */
    fun charge(u: User, action: String): Int = settings.coinCharges[action]?.get(u.gender ?: "MALE") ?: 0

    // ---- moderation ----

    /** Throws the block answer the app reads (block_status, blocked_user_time, time_left) while [u] is blocked. */
    fun checkNotBlocked(u: User) {
        if (!u.blocked) return
        throw Fail("Your account is blocked", mapOf("block_status" to u.blockStatus, "blocked_user_time" to u.blockedTill,
            "blocked_till" to u.blockedTill, "time_left" to (u.blockedTill - now()),
            "user_block_count" to reports.count { it["reported_user_id"] == u.id }))
    }

    /** Records a report; a user reported [BackendSettings.reportsToBlock] times is soft-blocked. */
    fun report(reporter: String, reported: String?, kind: String, text: String?, extra: Map<String, Any?> = emptyMap()) {
        reports += linkedMapOf("reporter_user_id" to reporter, "reported_user_id" to reported, "type" to kind,
            "text" to text, "time" to now()) + extra
        val target = reported?.let { users[it] } ?: return
        if (reports.count { it["reported_user_id"] == target.id } >= settings.reportsToBlock && !target.blocked) {
            target.blockStatus = "soft_block"
            target.blockedTill = now() + settings.softBlockMinutes * 60_000L
        }
        FirebaseFirestore.getInstance().collection("report_data").document(target.id).set(mapOf(
            "user_id" to target.id, "name" to target.name, "age" to (target.age ?: 0).toString(), "type" to kind,
            "feed_text" to (extra["feed_text"] ?: text), "gender" to target.gender))
    }

    // ---- notifications ----

    fun notify(to: String, type: String, from: String?, message: String?, body: String? = null, matchId: String? = null,
               blur: Boolean = false) {
        if (from != null && (from == to || blockedBetween(from, to))) return
        notifications += Notification(newId(), to, type, from, message, body ?: message, matchId, blur)
    }

    // ---- chat matches, written where the app's chat list listens ----

    fun newMatch(a: User, b: User, status: Int, chatType: Int, origin: String, video: Boolean = false): Match {
        val m = Match(newId(), a.id, b.id, status, chatType, origin)
        matches[m.id] = m
        writeFriend(m, a, b, video)
        writeFriend(m, b, a, video)
        return m
    }

    /** Writes [owner]'s friend node for [m] (the other party is [other]) into the store the settings name. */
    private fun writeFriend(m: Match, owner: User, other: User, video: Boolean) {
        val node = linkedMapOf<String, Any?>(
            "botMatchId" to m.id, "channelId" to other.id, "channelType" to other.userType, "createdTime" to m.createdAt,
            "gender" to (other.gender ?: ""), "imageUrl" to pictureOf(other), "matchId" to m.id, "matchStatus" to m.status,
            "name" to other.name, "locale" to other.locale, "isFireStore" to settings.chatOnFirestore, "chat_type" to m.chatType,
            "audio_call" to video, "chat_delete" to false, "clearTime" to 0L, "lastChatTime" to m.createdAt,
            "lastMessage" to "", "photoRevealed" to false, "tapToReveal" to (m.chatType != 0), "unReadMessageCount" to 0,
            "expirationTime" to if (m.status == 10 || m.status == 11 || m.status == 12) m.createdAt + settings.requestHours * 3_600_000L else null,
            "typingNotificationTime" to 0L, "updatedTime" to m.createdAt.toString())
        if (settings.chatOnFirestore) {
            FirebaseFirestore.getInstance().collection("chatdata").document("friends").collection(owner.id).document(m.id).set(node)
        } else {
            FirebaseDatabase.getInstance().getReference("friends/${owner.id}/${m.id}").setValue(node)
        }
    }

    /** Changes [m]'s status in both friend nodes ([statusFor] gives each side's value). */
    fun setMatchStatus(m: Match, statusFor: (String) -> Int) {
        updateFriends(m) { owner -> mapOf("matchStatus" to statusFor(owner), "updatedTime" to now().toString()) }
        m.status = statusFor(m.a)
    }

    /** Updates fields of both users' friend nodes of [m] ([fieldsFor] gives each owner's fields). */
    fun updateFriends(m: Match, fieldsFor: (String) -> Map<String, Any?>) {
        for (owner in listOf(m.a, m.b)) {
            if (settings.chatOnFirestore) {
                FirebaseFirestore.getInstance().collection("chatdata").document("friends").collection(owner).document(m.id).update(fieldsFor(owner))
            } else {
                FirebaseDatabase.getInstance().getReference("friends/$owner/${m.id}").updateChildren(fieldsFor(owner))
            }
        }
    }

    /** Posts a chat message into [m] as the app's own messages are posted (Firestore or RTDB). */
    fun postMessage(m: Match, senderId: String, body: String, attachmentType: Int = 0, attachmentBody: String? = null,
                    question: String? = null, colorHex: String? = null, duration: Int? = null) {
        val msg = linkedMapOf<String, Any?>("attachmentType" to attachmentType, "body" to body, "fromNeargroup" to false,
            "matchId" to m.id, "msgStatus" to 0, "senderId" to senderId, "bmark" to false, "isCom" to false)
        attachmentBody?.let { msg["attachmentBody"] = it }
        question?.let { msg["question"] = it }
        colorHex?.let { msg["colorHex"] = it }
        duration?.let { msg["duration"] = it }
        if (settings.chatOnFirestore) {
            val doc = FirebaseFirestore.getInstance().collection("chatdata").document("chats").collection(m.id).document()
            msg["id"] = doc.id
            msg["date"] = Timestamp.now()
            doc.set(msg)
        } else {
            val ref = FirebaseDatabase.getInstance().getReference("chats/${m.id}").push()
            msg["id"] = ref.key
            msg["date"] = now()
            ref.setValue(msg)
        }
        m.messages += msg
    }

    /** Writes `timelogs/{userId}`: chat-now searches used today and left of the free allowance. */
    fun writeTimelog(u: User) {
        val since = now() - 86_400_000L
        val used = callLogs.count { it["kind"] == "chat_now" && it["user_id"] == u.id && (it["time"] as Long) > since }
        val free = settings.chatNowFree[u.gender ?: "MALE"] ?: 0
        FirebaseDatabase.getInstance().getReference("timelogs/${u.id}").setValue(mapOf(
            "chatNowCount" to used, "chat_time" to now(), "remainingChatNowCount" to maxOf(0, free - used)))
    }

    /**
     * What a paid purchase would do: gives [u] the subscription [plan] for [days] and writes it to
     * Firestore. No endpoint calls it, as the stand-in never takes a payment; tests may.
     */
    fun grantSubscription(u: User, plan: String, days: Int, source: String = "google") {
        u.subscription = linkedMapOf("autoRenewing" to false, "currentPlan" to plan,
            "expiryTimeMillis" to now() + days * 86_400_000L, "source_type" to source)
        writeSubscription(u)
    }

    /** Writes `userdata_subscription/{userId}` from [User.subscription] (null clears it). */
    fun writeSubscription(u: User) {
        val doc = FirebaseFirestore.getInstance().collection("userdata_subscription").document(u.id)
        u.subscription?.let { doc.set(it) } ?: doc.delete()
    }
}
