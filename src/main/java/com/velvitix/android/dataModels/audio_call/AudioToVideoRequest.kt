/*
 * Request body that names a match and a request type, which Gson writes under the keys match_id
 * and request_type.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep

class AudioToVideoRequest(
    @SerializedName("match_id")
    val match_id: String? = null,
    @SerializedName("request_type")
    val request_type: String? = null
)
