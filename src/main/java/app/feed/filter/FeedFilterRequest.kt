/*
 * Holds feed filter settings in a mutable class whose constructor defaults give a filter with no
 * choices made: distance 5000, ages 13 to 99, no gender flag set, no lists, and sync and follow
 * false. It has no SerializedName annotations, and its equality, hash and text form span all ten
 * properties in declaration order.
 */
package app.feed.filter

import app.onboarding.model.KeySelectedValue
import app.onboarding.model.LoginReason

class FeedFilterRequest(
    var distance: Int = 5000,
    var minAge: Int = 13,
    var maxAge: Int = 99,
    var male: Boolean = false,
    var female: Boolean = false,
    var any: Boolean = false,
    var loginReasonList: ArrayList<LoginReason>? = null,
    var myBestTraitList: ArrayList<KeySelectedValue>? = null,
    var isSync:Boolean? = false,
    var isFollow:Boolean? = false
) { override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FeedFilterRequest) return false

    if (distance != other.distance) return false
    if (minAge != other.minAge) return false
    if (maxAge != other.maxAge) return false
    if (male != other.male) return false
    if (female != other.female) return false
    if (any != other.any) return false
    if (loginReasonList != other.loginReasonList) return false
    if (myBestTraitList != other.myBestTraitList) return false
    // Because isSync and isFollow are nullable, null and false count as different values here.
    if (isSync != other.isSync) return false
    if (isFollow != other.isFollow) return false

    return true
}

    override fun hashCode(): Int {
        // Seeds with distance and folds in the rest; with the defaults the first two steps give
        // 5000, then 31 * 5000 + 13 = 155013.
        var result = distance
        result = 31 * result + minAge
        result = 31 * result + maxAge
        result = 31 * result + (if (male) 1 else 0)
        result = 31 * result + (if (female) 1 else 0)
        result = 31 * result + (if (any) 1 else 0)
        result = 31 * result + (loginReasonList?.hashCode() ?: 0)
        result = 31 * result + (myBestTraitList?.hashCode() ?: 0)
        result = 31 * result + (isSync?.hashCode() ?: 0)
        result = 31 * result + (isFollow?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeedFilterRequest(distance=$distance, min_age=$minAge, max_age=$maxAge, " +
                "male=$male, female=$female, any=$any, login_reasion_list=$loginReasonList, " +
                "my_best_trait_list=$myBestTraitList, isSync=$isSync, isFollow=$isFollow)"
    }
}
