/*
 * Holds the FEMALE and MALE counts that Gson parses, exposed as female and male.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class FeedReplyCounts(@SerializedName("FEMALE")
                      val female: Int,
                      @SerializedName("MALE")
                      val male: Int)
