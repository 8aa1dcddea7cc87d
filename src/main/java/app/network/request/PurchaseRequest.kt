/*
 * A plain class, not a data class: its private properties let other code construct it but not read
 * the fields back, while Gson still serializes them.
 */
package app.network.request

import com.google.gson.annotations.SerializedName
import g.b.a.d.b.feedreply.Message

class PurchaseRequest(
    @SerializedName("user_id") private val userId: String,
    @SerializedName("message") private val message: List<Message>,
    @SerializedName("watch_match_id") private val watchMatchId: String,
    @SerializedName("room_id") private val roomId: String,
    @SerializedName("price") private val price: Int
)
