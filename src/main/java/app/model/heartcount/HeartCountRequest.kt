/*
 * Serializes to JSON with a single botMatchId key holding the given id.
 */
package app.model.heartcount

import com.google.gson.annotations.SerializedName

data class HeartCountRequest(@SerializedName("botMatchId") private val botMatchId: String)
