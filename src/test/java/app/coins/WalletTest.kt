/*
 * Drives the wallet end to end against the in-process backend. Bea is seeded with coins, a gift
 * pair and two older ledger entries, then the wallet is opened from the feed tab. Its ledger,
 * daily-claim dialog, invite sharing and coin-pack purchase are then walked in that order on the
 * same screen. Each step reads views or dialogs that the step before left behind, so the order
 * matters. The final balance check shows that an unpaid purchase moved no coins.
 */
package app.coins

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.newUser
import app.start.signUp
import backend.Backend
import backend.LedgerEntry
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import com.velvitix.android.view.activities.coins_block.WalletActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The wallet, opened from the feed's coins, with its balance, its ledger and the daily claim;
 * a coin pack bought from it, which the store stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * A fresh backend for each test instance; stop() shuts it down after each test so its state
     * does not carry into the next one.
     */
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun theWalletShowsBalanceLedgerAndNextClaimAndAnUnpaidCoinPackLeavesTheCoins() {
        // Turns the daily-claim feature on in the settings the backend serves, before the app
        // starts and reads them.
        server.settings.features["show_daily_claim"] = true
        // The block runs on Bea's stored user: her last claim is set one hour (3,600,000 ms)
        // before now, which drives the countdown checked later.
        val bea = server.signUp("Bea") { lastDailyClaim = System.currentTimeMillis() - 3_600_000L }
        val kim = server.newUser("Kim", "MALE", coins = 50)
        server.store.moveCoins(kim, -25, "gift", "Gift to Bea")
        // Bea's 100 sign-up coins plus this 25 give the 125 asserted on the wallet; Kim drops from
        // 50 to 25.
        server.store.moveCoins(bea, 25, "gift", "Gift from Kim")
        // older entries, listed below the first screen: a call with its duration, a coin pack with its price
        server.store.ledger.add(0, LedgerEntry("call", bea.id, 10, "audio_chat_per_min", "debit", "Call with Kim", 2, time = 1L))
        // The trailing "99" is the paid amount the purchase row must show in the holder check
        // below; both entries are added straight to the ledger list.
        server.store.ledger.add(0, LedgerEntry("pack", bea.id, 10, "purchase", "credit", "Coin pack", null, "99", 1L))

        val main = AppLaunch.start()
        // Selecting the tab only sets the item; settle lets the feed fragment load before its
        // coins layout is looked up.
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_feed
        AppLaunch.settle()
        main.findViewById<View>(R.id.layout_my_coins_feeds).performClick()
        val wallet = AppLaunch.next(main, WalletActivity::class.java)
        // 125 = the 100 sign-up bonus + the 25 gift.
        assertEquals("125", wallet.findViewById<TextView>(R.id.tv_coin_balance_count).text.toString())

        wallet.findViewById<View>(R.id.btn_my_transactions).performClick()
        AppLaunch.settle()
        val texts = AppLaunch.visibleTexts(wallet)
        // visibleTexts holds only what is on screen, which is why the older call and pack rows are
        // checked through the adapter instead; the list is the failure message, so a miss prints
        // what was seen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Gift 25", "Sign Up Bonus 100")))
        // the purchase's row, bound into a holder that showed the call's duration, labels its paid amount as paid
        val rows = wallet.findViewById<RecyclerView>(R.id.rv_transactions)
        // Cast to the base adapter type so holders can be created and bound by hand, outside the
        // RecyclerView's own layout.
        @Suppress("UNCHECKED_CAST") val ledger = rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One holder of view type 0 is reused for every bind below, so a field left over from an
        // earlier row would still show in it.
        val holder = ledger.createViewHolder(rows, 0)
        // Binds each position in turn into the same holder until its charge label matches, and
        // returns that position; first throws if no row carries the label.
        fun bind(label: String) = (0 until ledger.itemCount).first {
            ledger.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.tv_transactions_coins_charge).text.toString() == label
        }
        bind("Audio 10")
        bind("Purchase 10")
        // Both the "Amount paid" label and "99" must be set by this bind, read from the same
        // holder that last showed the call row.
        assertEquals(listOf("Amount paid", "99"), listOf(R.id.tv_payment_amount, R.id.text_payment_amount).map { holder.itemView.findViewById<TextView>(it).text.toString() })

        // claimed an hour ago: the claim dialog counts down to the served claim time instead of offering the check-in
        wallet.findViewById<View>(R.id.btn_claim_daily_fee_coins).performClick()
        AppLaunch.settle()
        val claim = ShadowDialog.getLatestDialog()
        // The check-in button is hidden, so no claim can be made from this dialog while the wait
        // runs.
        assertEquals(View.GONE, claim.findViewById<View>(R.id.btn_check_in).visibility)
        val wait = claim.findViewById<TextView>(R.id.tv_earn_more_coins).text.toString()
        // With the claim one hour back, the pattern accepts 22:50:00 through 22:59:59, which
        // leaves up to about ten minutes for the test's own running time.
        assertTrue(wait, wait.matches(Regex("Check in after 22:5\\d:\\d\\d to get 5 coins")))
        // Cancelled so that the next getLatestDialog call returns the share sheet rather than this
        // dialog.
        claim.cancel()

        // earning more coins shares the user's invite link, here through the share sheet's more options
        shadowOf(wallet.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"; applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" } })
        // With that package registered as installed, the earn-more button opens the share sheet,
        // and its more-options entry sends the text through a chooser.
        wallet.findViewById<View>(R.id.btn_earn_more_coins).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_shareBottomSheet_more_options).performClick()
        // The chooser wraps the share intent in EXTRA_INTENT; the !! makes a missing intent or
        // text fail here at once.
        val invite = shadowOf(wallet).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The invite text ends with the link carrying Bea's id as playerId.
        assertTrue(invite, invite.endsWith("Try it: https://share.example?playerId=${bea.id}"))

        wallet.findViewById<View>(R.id.btn_buy_coins).performClick()
        val plans = AppLaunch.next(wallet, PlansAndSubscriptionActivity::class.java)
        val packs = plans.findViewById<RecyclerView>(R.id.rv_one_time_plans)
        fun pack(i: Int) = packs.findViewHolderForAdapterPosition(i)!!.itemView
        // Each pack view comes from a holder attached after layout, so every listed pack must have
        // one; the backend serves prices 100 and 500.
        assertEquals(listOf("100", "500"), (0 until packs.adapter!!.itemCount).map { pack(it).findViewById<TextView>(R.id.tv_price_one_time).text.toString() })
        pack(0).findViewById<View>(R.id.btn_buy_now).performClick()
        AppLaunch.settle()
        // The store answers the purchase unpaid, and the app reports it in a toast.
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast())
        // Still 125: the failed pack granted no coins.
        assertEquals(125L, bea.coins)
    }
}
