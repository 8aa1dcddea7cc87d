/*
 * Bundles the report text with the id held in block_user_id.
 */
package com.velvitix.android.DataModels.QnAReportUser

data class QnAReportUserRequest (
    val reportText : String,
    val block_user_id : String
)
