/*
 * Top-level onboarding reply that bundles coin-claim data, scheduled-call data and the user
 * profile, read from userDetails into userData, with status, success and message. Only
 * onboardingStatus is a var, so it can be updated after parsing.
 */
package app.onboarding.model

import app.network.schedule.ScheduleCallData
import com.google.gson.annotations.SerializedName

data class OnBoardingResponse(
    @SerializedName("coins_claim_data")
    val coinsClaimData: CoinsClaimData?,
    @SerializedName("schedule_call_data")
    val scheduleCallData: ScheduleCallData?,
    @SerializedName("userDetails")
    val userData: Data?,
    @SerializedName("onboarding_status")
    var onboardingStatus: Boolean,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?
)
