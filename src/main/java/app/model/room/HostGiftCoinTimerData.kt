/*
 * Links a nullable user id to a nullable java.util.Timer instance.
 */
package app.model.room

import java.util.Timer

data class HostGiftCoinTimerData(
    val userId: String?,

    val hostTimer: Timer?
)
