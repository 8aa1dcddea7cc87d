/*
 * Builds the profile-edit body that Gson writes out, with equality, hash and text written by hand
 * over all seventeen fields. Only preferredQna has a default, so each caller must pass the other
 * sixteen explicitly, using null where it has no value. With Gson's default settings, null fields
 * are left out of the written JSON, so a null here omits that key from the body.
 */
package app.user.edit

import com.google.gson.annotations.SerializedName
import com.velvitix.android.data.remote.UserDetails.Location2

/**
 * Every field is nullable and private, so the class is only written out or compared. Key casing is
 * mixed: phoneNumber, emailId and areaCode are camelCase while the rest are snake_case, and each
 * string must match what the server expects.
 */
class EditUserDetailsRequest(
    @SerializedName("about_me") private val aboutMe: String?,
    @SerializedName("age") private val age: Int?,
    @SerializedName("height") private val height: String?,
    @SerializedName("images") private val images: List<String>?,
    @SerializedName("interests") private val interests: List<String>?,
    @SerializedName("job_title") private val jobTitle: String?,
    @SerializedName("my_philosophy") private val myPhilosophy: Map<String, Int>?,
    @SerializedName("name") private val name: String?,
    @SerializedName("school") private val school: String?,
    @SerializedName("phoneNumber") private val phoneNumber: String?,
    @SerializedName("emailId") private val emailId: String?,
    @SerializedName("city") private val city: String?,
    @SerializedName("country") private val country: String?,
    @SerializedName("areaCode") private val areaCode: Int?,
    @SerializedName("location") private val location: Location2?,
    @SerializedName("locale") private val locale: String?,
    @SerializedName("preferred_qna") private val preferredQna: List<String>? = null,
) {

    /**
     * Compares every field with ==, which for the lists and the map means element-wise equality.
     * Two requests built from equal but separate lists are therefore equal, and location equality
     * rests on Location2's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is EditUserDetailsRequest) {
            return aboutMe == other.aboutMe &&
                    age == other.age &&
                    height == other.height &&
                    images == other.images &&
                    interests == other.interests &&
                    jobTitle == other.jobTitle &&
                    myPhilosophy == other.myPhilosophy &&
                    name == other.name &&
                    school == other.school &&
                    phoneNumber == other.phoneNumber &&
                    emailId == other.emailId &&
                    city == other.city &&
                    country == other.country &&
                    areaCode == other.areaCode &&
                    location == other.location &&
                    locale == other.locale &&
                    preferredQna == other.preferredQna
        }
        // Any other type, and null, is unequal.
        return false
    }

    /**
     * Folds in each field with factor 31 and counts a null as 0. With aboutMe null and age 2, the
     * result after the age step is 2, and Int overflow simply wraps as further steps multiply.
     */
    override fun hashCode(): Int {
        var result = aboutMe?.hashCode() ?: 0
        result = 31 * result + (age?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (interests?.hashCode() ?: 0)
        result = 31 * result + (jobTitle?.hashCode() ?: 0)
        result = 31 * result + (myPhilosophy?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (school?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (emailId?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (areaCode?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        // preferredQna is folded in last, so leaving it at its null default makes the hash exactly
        // 31 times the result after locale.
        result = 31 * result + (preferredQna?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists the Kotlin names in constructor order, such as aboutMe rather than about_me, and
     * prints absent values as null.
     */
    override fun toString(): String {
        return "EditUserDetailsRequest(" +
                "aboutMe=$aboutMe, " +
                "age=$age, " +
                "height=$height, " +
                "images=$images, " +
                "interests=$interests, " +
                "jobTitle=$jobTitle, " +
                "myPhilosophy=$myPhilosophy, " +
                "name=$name, " +
                "school=$school, " +
                "phoneNumber=$phoneNumber, " +
                "emailId=$emailId, " +
                "city=$city, " +
                "country=$country, " +
                "areaCode=$areaCode, " +
                "location=$location, " +
                "locale=$locale, " +
                "preferredQna=$preferredQna" +
                ")"
    }


}
