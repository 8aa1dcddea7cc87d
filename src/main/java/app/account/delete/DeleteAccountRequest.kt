/*
 * Holds the reason string Gson writes under the "reason" key.
 */
package app.account.delete

import com.google.gson.annotations.SerializedName

 data class DeleteAccountRequest(@SerializedName("reason") private val reason: String)
