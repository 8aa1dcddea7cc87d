/*
 * Holds a DM send result; with no @SerializedName, Gson matches JSON keys to property names,
 * private ones included.
 */
package app.dm.response

data class SendUserDmResponse(
    private var MsgSendDetailsStatus: Boolean = false,
    private var hasBotLink: Boolean = false,
    var isBlock: Boolean? = null,
    private var isFirstMsg: Boolean = false,
    var success: Boolean = false,
    var isSubscribed: Boolean? = null,
    var message: String? = null
)
