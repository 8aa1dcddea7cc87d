/*
 * Holds one bookmarked message: its id, text, timestamp and bookmark type.
 */
package com.velvitix.android.DataModels.BookMark

data class BookMark(val messageId: String,
                    val body: String,
                    val timeStamp: Long,
                    val bookMarkType: String)
