/*
 * Shows a paged list of host transaction records in two row layouts: records whose action is
 * redeem_coins get the redeem row, and all others get the general transaction row. getItemViewType
 * picks a type code from the action, onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder casts the holder by the same code, so all three must agree on 0 and 1.
 * DiffCallback lets the paging list compare old and new records first by id and then by full
 * equality.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.transactions.TransactionsItem
import com.velvitix.android.R
import com.velvitix.android.utils_new.formatMessageTime
import com.velvitix.android.utils_new.formatTimeUnit
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_host_transactions.*
import kotlinx.android.synthetic.main.item_redeem_coins.*

class HostTransactionAdapter(private val context: Context) :
    PagedListAdapter<TransactionsItem, RecyclerView.ViewHolder>(DiffCallback()) {

    override fun getItemViewType(position: Int): Int {
        // A null item, such as a paging placeholder, or a null action becomes the empty string and
        // so gets type 0.
        return when (getItem(position)?.action.orEmpty()) {
            "redeem_coins" -> 1
            else ->0

        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val transaction = getItem(position)
        // Null items are left unbound, so a recycled holder keeps its previous text until a real
        // record arrives.
        transaction?.let {
            if (holder.itemViewType == 0)
                (holder as TransactionViewHolder).bindTransaction(it)
            else
                (holder as RedeemViewHolder).bindRedeem(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) TransactionViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_host_transactions,
                parent, false
            )
        )
        else RedeemViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_redeem_coins,
                parent, false
            )
        )
    }


    class TransactionViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        @SuppressLint("SetTextI18n")
        fun bindTransaction(transaction: TransactionsItem) {
            val duration = transaction.duration

            // Call and room actions show a label, then the formatted duration, then a literal ":00
            // min". With no duration, only the label shows. Any other action counts as a gift,
            // worded by direction.
            val type = when (transaction.action) {
                "host_audio_chat" -> {
                    if (duration != null)
                        "Audio Call | ${formatTimeUnit(duration, false)}:00 min"
                    else
                        "Audio Call"
                }
                "host_video_chat" -> {
                    if (duration != null)
                        "Video Call | ${formatTimeUnit(duration, false)}:00 min"
                    else
                        "Video Call"
                }
                "room_per_min" -> {
                    if (duration != null)
                        "Rooms | ${formatTimeUnit(duration, false)}:00 min"
                    else
                        "Rooms"
                }
                else -> {
                    // txnType is compared ignoring case, so DEBIT and debit both give Gifted. If
                    // txnType is null, the comparison is false and the label is Gift.
                    if (transaction.txnType.equals("debit", true)) "Gifted" else "Gift"
                }
            }
            // The same debit test picks the deducted or the earned heading, so a debit row reads
            // as coins going out.
            tv_earned_coins.text =
                if (transaction.txnType.equals("debit",true))
                    containerView.context.getString(R.string.coins_deducted)
                else containerView.context.getString(R.string.coins_earned)
            text_earned_coins.text = transaction.amount.toString()
            text_date.text = formatMessageTime(transaction.time)
            tv_transaction_id_text.text = transaction.id
            text_type.text = type


        }
    }

    class RedeemViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        @SuppressLint("SetTextI18n")
        fun bindRedeem(transaction: TransactionsItem) {

            // Redeem rows show only the amount, time and id. Action, duration and txnType are not
            // read here.
            text_redeemed_amount.text = transaction.amount.toString()
            text_time.text = formatMessageTime(transaction.time)
            text_transaction_id.text = transaction.id

        }
    }


    class DiffCallback : DiffUtil.ItemCallback<TransactionsItem>() {

        override fun areItemsTheSame(
            oldItem: TransactionsItem,
            newItem: TransactionsItem
        ): Boolean {
            // Records with the same id count as one row, so a changed record is rebound in place
            // rather than added as a new row.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: TransactionsItem,
            newItem: TransactionsItem
        ): Boolean {
            // This relies on TransactionsItem's equals. When it returns false for a pair with the
            // same id, the row is rebound.
            return oldItem == newItem
        }

    }
}
