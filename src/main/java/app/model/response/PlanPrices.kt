/*
 * Gson parses five integer prices: one for a single purchase and four for replying privately for
 * one week, one month, three months or six months. Each property name is the camelCase form of its
 * snake_case JSON key.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class PlanPrices(@SerializedName("purchase_1_time")
                      val purchase1Time: Int,
                      @SerializedName("reply_privately_one_month")
                      val replyPrivatelyOneMonth: Int,
                      @SerializedName("reply_privately_one_week")
                      val replyPrivatelyOneWeek: Int,
                      @SerializedName("reply_privately_six_month")
                      val replyPrivatelySixMonth: Int,
                      @SerializedName("reply_privately_three_month")
                      val replyPrivatelyThreeMonth: Int
)
