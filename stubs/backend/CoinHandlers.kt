// Stands in for the app's own backend, written for this app: the coins ledger, gifts, per-minute
// call charges, redemption, rewards, and purchases. A stand-in cannot take money: every purchase
// and payment is recorded and answered as not paid.
package backend

fun Router.coinRoutes(store: Store) = with(store) {

    get("/user_coins_ledger") { req ->
        val me = req.me
        val mine = ledger.filter { it.userId == me.id }.reversed()
        ok("data" to page(mine, req.q("last_id")) { it.id }.map {
            linkedMapOf("_id" to it.id, "user_id" to it.userId, "amount" to it.amount, "action" to it.action, "txn_type" to it.type,
                "txn_info" to it.info, "time" to it.time, "duration" to it.duration,
                "additional_info" to it.paid?.let { paid -> mapOf("paid" to paid) })
        }, "coin_balance" to me.coins)
    }
    post("/gift_coins") { req ->
        val me = req.me
        val to = user(req.body.need("send_to"))
        val amount = req.body.int("amount")?.takeIf { it > 0 } ?: throw Fail("amount must be positive")
        if (to.id == me.id) throw Fail("You cannot gift yourself")
        val what = req.body.str("gift_for") ?: "gift"
        moveCoins(me, -amount, "gift", "Gift to ${to.name} ($what)")
        moveCoins(to, amount, "gift", "Gift from ${me.name} ($what)")
        notify(to.id, "chat", me.id, "${me.name} sent you $amount coins")
        ok("message" to "Sent $amount coins to ${to.name}", "coin_balance" to me.coins)
    }
    post("/deduct_chat_coins") { req ->
        val me = req.me
        val action = req.body.need("action")
        val rate = charge(me, if (action.startsWith("video")) "video_chat" else "audio_chat")
        moveCoins(me, -rate, action, "Call ${req.body.str("match_id") ?: ""}".trim(), req.body.int("duration"))
        ok("coin_balance" to me.coins)
    }
    post("/send_host_coins_v2") { req ->
        val me = req.me
        if (!me.isHost) throw Fail("Only hosts earn coins for calls", mapOf("coin_balance" to me.coins))
        val action = req.body.need("action")
        val amount = settings.hostCoinsOnAction[if (action.contains("video")) "video" else "audio"] ?: 0
        moveCoins(me, amount, action, "Call ${req.body.str("match_id") ?: ""}".trim(), req.body.int("duration"))
        ok("coin_balance" to me.coins)
    }
    post("/redeem_coins") { req ->
        val me = req.me
        if (!me.isHost) throw Fail("Only hosts can redeem coins")
        val coins = req.body.int("coins")?.takeIf { it > 0 } ?: throw Fail("coins must be positive")
        moveCoins(me, -coins, "redeem", "Redeemed $coins coins")
        ok("message" to "Redemption requested", "coin_balance" to me.coins)
    }
    post("/reward_ad_callback") { req ->
        val me = req.me
        // the rewarded ad is the daily check-in: once per claim period, a streak while no period is missed
        if (now() < me.lastDailyClaim + settings.dailyClaimMillis) throw Fail("Come back later to claim again")
        me.claimStreak = if (now() < me.lastDailyClaim + 2 * settings.dailyClaimMillis) me.claimStreak + 1 else 1
        me.lastDailyClaim = now()
        moveCoins(me, settings.adReward, "daily_claim", req.body.str("reward_type") ?: "Rewarded ad")
        ok("message" to "You earned ${settings.adReward} coins", "coin_balance" to me.coins)
    }

    // ---- purchases: recorded, never paid ----

    fun unpaid(req: Req, kind: String, message: String): Map<String, Any?> {
        val me = req.me
        purchases += Purchase(newId(), me.id, kind, req.body.plain(), verified = false)
        throw Fail(message, mapOf("status" to false))
    }
    post("/googlepaydetails") { req -> unpaid(req, "google_subscription", "The purchase could not be verified") }
    post("/google_pay_one_time") { req -> unpaid(req, "google_one_time", "The purchase could not be verified") }
    post("/rzp_verify_order") { req -> unpaid(req, "razorpay", "The payment could not be verified") }
    post("/payment_update_failure") { req ->
        purchases += Purchase(newId(), req.me.id, "failure_log", req.body.plain(), verified = false)
        ok("message" to "Logged")
    }
    post("/rzp_init_order") { req ->
        val me = req.me
        val plan = req.body.need("plan_id")
        val price = settings.planPrices[plan] ?: throw Fail("Unknown plan $plan")
        val id = "order_${newId()}"
        orders[id] = linkedMapOf("user_id" to me.id, "plan_id" to plan, "total" to price * 100, "time" to now())
        ok("data" to mapOf("orderId" to id, "total" to price * 100))
    }
    post("/stripe/cancel_sub") { req ->
        val me = req.me
        if (me.subscription?.get("source_type") != "stripe") throw Fail("You have no Stripe subscription")
        me.subscription = null
        writeSubscription(me)
        ok("message" to "Subscription cancelled")
    }
}
