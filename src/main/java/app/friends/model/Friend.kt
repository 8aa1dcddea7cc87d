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
     * Hashes every field, including the mutable type.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Friend(id=$id, image=$image, name=$name, type=$type)"
    }
}
