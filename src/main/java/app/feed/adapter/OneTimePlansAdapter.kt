/*
 * Lists one-time coin purchase options in a RecyclerView. Each row shows a plan's coin amount and
 * price from skuOneTimePayList, along with a buy button. Every row is forced to the itemWidth
 * passed by the caller. Purchasing is left to the buyNow callback, which receives the plan's SKU
 * value and coin text.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import kotlinx.android.synthetic.main.item_one_time_plans.view.*

class OneTimePlansAdapter(
    private val context: Context,
    val itemWidth: Int,
    private val skuOneTimePayList: ArrayList<PlansAndSubscriptionActivity.OneTimeModel>,
    private val buyNow: (skuValue: String, coin: String) -> Unit,
) : RecyclerView.Adapter<OneTimePlansAdapter.OneTimePlanViewHolder>() {

    override fun onBindViewHolder(holder: OneTimePlanViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OneTimePlanViewHolder {
        return OneTimePlanViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_one_time_plans, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return skuOneTimePayList.size
    }


    inner class OneTimePlanViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            with(itemView) {
                tv_price_one_time.text = skuOneTimePayList[position].getCoins()
                tv_plan_price.text = skuOneTimePayList[position].getPrice()
                // The width is written back by reassigning layoutParams, so the view lays out
                // again at itemWidth. Changing the field alone would not request a new layout.
                val layoutParams = layout_one_time_purchase.layoutParams
                layoutParams.width = itemWidth
                layout_one_time_purchase.layoutParams = layoutParams
                // The lambda reads the list at the position captured during this bind, so it
                // reports the plan this row was bound to.
                btn_buy_now.setOnClickListener {
                    buyNow(
                        skuOneTimePayList[position].getSkuValue(),
                        skuOneTimePayList[position].getCoins()
                    )
                }
            }
        }
    }
}
