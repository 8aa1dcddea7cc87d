/*
 * Holds one friend entry that Gson fills from the JSON keys id, image, name and type. Because
 * equality and hashing use only the id, two entries with the same id count as one in a set or as a
 * map key, even when their name, image or type differ.
 */
package app.friends.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Friend(
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("image")
    val image: String,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("type")
    var type: String?
) : Serializable {
    // Friends are compared by id only
    override fun equals(other: Any?): Boolean {
        return id == (other as Friend).id
    }

    /**
     * Hashes the id only, matching equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "Friend(id=$id, image=$image, name=$name, type=$type)"
    }
}
