/*
 * Gson-filled coin balance, open so other responses can inherit the field.
 */
package app.model

import com.google.gson.annotations.SerializedName

open class CoinBalanceResponse {
    @SerializedName("coin_balance")
    var coinBalance: Long? = null
        /**
         * Code outside this class can read the balance but never assign it.
         */
        private set
}
