/*
 * Converts PaymentInfo and ReplyData objects to and from JSON through static companion functions,
 * building a new Gson per call.
 */
package com.velvitix.android.utils_new.serialization

import app.transactions.PaymentInfo
import com.google.gson.Gson
import com.velvitix.android.data.remote.chat.ReplyData

// Serialize reply data and payment info
class ReplyJson {
    companion object ReplyJsonCodec {
        @JvmStatic
        fun userToJson(user: PaymentInfo?): String {
            // A null argument serializes to the text null rather than throwing.
            return Gson().toJson(user)
        }
        @JvmStatic
        fun replyToJson(data: ReplyData?): String {
            return Gson().toJson(data)
        }
        @JvmStatic
        fun jsonToUser(value: String?): PaymentInfo? {
            // A null string gives a null result, and malformed JSON throws.
            return Gson().fromJson(value, PaymentInfo::class.java)
        }
        @JvmStatic
        fun jsonToReply(value: String?): ReplyData?{
            return Gson().fromJson(value, ReplyData::class.java)
        }
    }
}
