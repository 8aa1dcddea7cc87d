/*
 * Holds the fields of a message request, which Gson writes and reads under each SerializedName.
 * Equality and hashing run over all eight fields, so equal bodies hash the same.
 */
package app.model.message.request

import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("anon")
    var anon: Boolean = false

    @SerializedName("fbFriend")
    var fbFriend: Boolean = false

    @SerializedName("from")
    var from: String? = null

    @SerializedName("gameId")
    var gameId: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("to")
    var to: String? = null

    @SerializedName("name")
    var name: String? = null

    /**
     * Written to JSON as "to_name".
     */
    @SerializedName("to_name")
    var toName: String? = null

    override fun toString(): String {
        // The last field is labelled to_name, its JSON name, not toName.
        return "Body(anon=$anon, fbFriend=$fbFriend, from=$from, gameId=$gameId, message=$message, to=$to, name=$name, to_name=$toName)"
    }

    /**
     * Two bodies are equal only when all eight fields match.
     */
    override fun equals(other: Any?): Boolean {
        // Identity is checked first so comparing a body with itself skips the field walk; Body is
        // final, so the is check admits only Body.
        if (this === other) return true
        if (other !is Body) return false
        if (anon != other.anon) return false
        if (fbFriend != other.fbFriend) return false
        if (from != other.from) return false
        if (gameId != other.gameId) return false
        if (message != other.message) return false
        if (to != other.to) return false
        if (name != other.name) return false
        if (toName != other.toName) return false
        return true
    }

    /**
     * False and null count as 0. For example, anon=true with everything else false or null gives
     * 31^7 = 27512614111, which wraps in Int to 1742810335.
     */
    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, over the same eight fields
        // that equals compares.
        var result = if (anon) 1 else 0
        result = 31 * result + (if (fbFriend) 1 else 0)
        result = 31 * result + (from?.hashCode() ?: 0)
        result = 31 * result + (gameId?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (to?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (toName?.hashCode() ?: 0)
        return result
    }
}
