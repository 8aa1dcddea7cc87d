/*
 * Shows each subscription plan as a card with its coins, billing period, description, price button
 * and, for the active plan, a renew or end date. The caller supplies two callbacks: buySubs
 * receives the tapped plan's SKU string, and cancelSubscription runs when the date line is tapped.
 * The billing period and description come from matching fragments of the SKU string. Each model's
 * readable flag decides whether its description is expanded. A tap on a description rewrites that
 * flag across the whole list and redraws every row, so only the tapped plan stays open.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import kotlinx.android.synthetic.main.item_subscription_plan.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The list is held by reference, and its items' readable flags are changed in place, so the
 * caller's list shares that state.
 */
class SubscriptionPlanAdapter(
    private val context: Context,
    private val skuSubsList: ArrayList<PlansAndSubscriptionActivity.SubscriptionModel>,
    private val cancelSubscription: () -> Unit,
    private val buySubs: (String) -> Unit
) : RecyclerView.Adapter<SubscriptionPlanAdapter.SubscriptionPlanViewHolder>() {

    override fun onBindViewHolder(holder: SubscriptionPlanViewHolder, position: Int) {

        // All binding happens in the inner holder, which reaches the adapter's list, callbacks and
        // notify methods.
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionPlanViewHolder {
        return SubscriptionPlanViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_subscription_plan, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return skuSubsList.size
    }


    inner class SubscriptionPlanViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            val duration: String
            val after_every: String
            with(itemView) {
                // Conditions are tested in order with contains, so the first match wins. For
                // example, a SKU containing "three_month" gets every_3_months and
                // description_plan_4, each formatted with the plan's coins and price. A SKU with
                // none of the four fragments gets empty strings.
                when {
                    skuSubsList[position].getSkuValue().contains("one_week") -> {
                        after_every = context.getString(R.string.every_week)
                        duration =
                            context.getString(
                                R.string.description_plan_2_1,
                                skuSubsList[position].getCoins(),
                                skuSubsList[position].getPrice()
                            )
                    }
                    skuSubsList[position].getSkuValue().contains("one_month") -> {
                        after_every = context.getString(R.string.every_month)
                        duration =
                            context.getString(
                                R.string.description_plan_3,
                                skuSubsList[position].getCoins(),
                                skuSubsList[position].getPrice()
                            )
                    }
                    skuSubsList[position].getSkuValue().contains("three_month") -> {
                        after_every = context.getString(R.string.every_3_months)
                        duration =
                            context.getString(
                                R.string.description_plan_4,
                                skuSubsList[position].getCoins(),
                                skuSubsList[position].getPrice()
                            )
                    }
                    skuSubsList[position].getSkuValue().contains("six_month") -> {
                        after_every = context.getString(R.string.every_6_months)
                        duration =
                            context.getString(
                                R.string.description_plan_5,
                                skuSubsList[position].getCoins(),
                                skuSubsList[position].getPrice()
                            )
                    }
                    else -> {
                        after_every = ""
                        duration = ""
                    }
                }
                // The " + No Ads" suffix is fixed text joined to the coins string, which is why
                // SetTextI18n is suppressed on bind.
                tv_price_sub.text = skuSubsList[position].getCoins() + " + No Ads"
                tv_after_every.text = after_every
                // An unrecognised plan has an empty description, so the description and its
                // read-more link are hidden.
                if (duration.isEmpty()) {
                    tv_description.visibility = View.GONE
                    tv_read_more.visibility = View.GONE
                } else {
                    tv_description.text = duration
                }

                btn_subscription.text = skuSubsList[position].getPrice()
                // The click reads the SKU from the position captured at bind time.
                btn_subscription.setOnClickListener {
                    buySubs(skuSubsList[position].getSkuValue())
                }

                // The date line comes from the session's subscriptionData rather than from the
                // list item; when that data is null, the line's text and visibility are left as
                // they were.
                if (skuSubsList[position].isActive()) {

                    ServiceLocator.sessionComponent.subscriptionData?.let {
                        // Date takes epoch milliseconds, so the value is turned into a Long first.
                        val expiryTimeMillis = java.lang.Long.valueOf(it.expiryTimeMillis)
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        // autoRenewing true selects the renews-on wording; false or null selects
                        // ends-on, and both use the same formatted date.
                        if (ServiceLocator.sessionComponent
                                .subscriptionData?.autoRenewing == true
                        ) {
                            tv_cancel_subs.text =
                                context.getString(
                                    R.string.sub_renews_on,
                                    sdf.format(Date(expiryTimeMillis))
                                )
                            tv_cancel_subs.visibility = View.VISIBLE
                        } else {
                            tv_cancel_subs.text =
                                context.getString(
                                    R.string.sub_ends_on,
                                    sdf.format(Date(expiryTimeMillis))
                                )
                            tv_cancel_subs.visibility = View.VISIBLE
                        }
                    }

                } else {
                    tv_cancel_subs.visibility = View.GONE
                }

                // expands only the tapped plan's description
                val onclick = View.OnClickListener {
                    // adapterPosition is read at tap time, not bind time; every other item is
                    // marked unreadable, then every row is rebound to apply its new flag.
                    skuSubsList.forEachIndexed { index, item ->
                        skuSubsList[index].setReadable(adapterPosition == (index))
                    }
                    notifyDataSetChanged()
                }

                tv_read_more.setOnClickListener(onclick)
                tv_description.setOnClickListener(onclick)
                // Cancelling is left entirely to the caller's callback.
                tv_cancel_subs.setOnClickListener {
                    cancelSubscription()
                }
                // Expanded rows drop the line limit and hide read-more; collapsed rows clip to two
                // lines and show it.
                if (skuSubsList[position].isReadable()) {
                    tv_description.maxLines = Int.MAX_VALUE
                    tv_read_more.visibility = View.GONE
                } else {
                    tv_description.maxLines = 2
                    tv_read_more.visibility = View.VISIBLE
                }

            }

        }
    }
}
