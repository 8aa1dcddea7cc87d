/*
 * Carries only a success flag and a nullable error string, with no payload field.
 */
package com.velvitix.android.DataModels.UploadProfileImage.Response

data class UploadProfileImageResponse(
    val success: Boolean,
    val error: String?
)
