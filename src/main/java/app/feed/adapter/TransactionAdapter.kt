/*
 * Renders a paged list of coin transactions. Each row shows a label built from the action and
 * amount, the transaction id and a formatted time. When present, a second line shows either the
 * amount paid or the call type and duration. onBindViewHolder skips unloaded entries and passes
 * loaded ones to TransactionViewHolder.bind, which does all the formatting.
 * TransactionDiffCallback is given to PagedListAdapter to compare items when the list changes.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.transactions.TransactionsItem
import com.velvitix.android.R
import com.velvitix.android.utils_new.formatMessageTime
import com.velvitix.android.utils_new.formatTimeUnit
import kotlinx.android.extensions.LayoutContainer

class TransactionAdapter(private val context: Context) : PagedListAdapter<TransactionsItem, TransactionAdapter.TransactionViewHolder>(TransactionDiffCallback()) {


    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transaction = getItem(position)
        // getItem returns null for an entry that is not loaded yet; the row is then left with
        // whatever it showed before.
        transaction?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_transactions, parent, false)
        return TransactionViewHolder(view)
    }

    class TransactionViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(transaction: TransactionsItem) {

            // Builds the label from the action and amount. For example, action "gift" with txnType
            // "Debit" and amount 50 gives "Gifted 50", and any other txnType gives "Gift 50". The
            // txnType check ignores case. Actions not listed show only the amount.
            val amountMessage = when (transaction.action) {
                "invite" -> "Referral Bonus ${transaction.amount}"
                "sign_up" -> "Sign Up Bonus ${transaction.amount}"
                "gift" -> if (transaction.txnType.contains(
                        other = "debit",
                        ignoreCase = true
                    )
                ) "Gifted ${transaction.amount}" else "Gift ${transaction.amount}"

                "daily_claim" -> "Daily Claim ${transaction.amount}"
                "video_chat_per_min" -> "Video ${transaction.amount}"
                "audio_chat_per_min" -> "Audio ${transaction.amount}"
                "audio_to_video" -> if (transaction.txnType.contains(
                        "debit",
                        ignoreCase = true
                    )
                ) "Video Request ${transaction.amount}" else "Gift ${transaction.amount}"

                "purchase" -> "Purchase ${transaction.amount}"
                "room_per_min" -> "Rooms ${transaction.amount}"
                "room_per_min_creator" -> "Rooms Creator ${transaction.amount}"
                "schedule_audio_chat_per_min" -> "Schedule Call ${transaction.amount}"
                else -> {
                    transaction.amount.toString()
                }
            }

            // Both optional views are hidden first, so a recycled row never keeps an extra line
            // from a previous transaction; the blocks below show them again only when needed.
            containerView.findViewById<TextView>(R.id.tv_payment_amount).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.text_payment_amount).visibility = View.GONE

            containerView.findViewById<TextView>(R.id.tv_transactions_coins_charge).text =
                amountMessage
            containerView.findViewById<TextView>(R.id.text_order_id).text = transaction.id
            // The "amount paid" line appears only when additionalInfo is present, and its value is
            // the paid field.
            if (transaction.additionalInfo != null) {
                containerView.findViewById<TextView>(R.id.tv_payment_amount).visibility =
                    View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_payment_amount).text =
                    containerView.context.getString(R.string.amount_paid)
                containerView.findViewById<TextView>(R.id.text_payment_amount).visibility =
                    View.VISIBLE
                containerView.findViewById<TextView>(R.id.text_payment_amount).text =
                    transaction.additionalInfo.paid
            }



            // This block runs after the additionalInfo block and writes to the same two views.
            // When a transaction has both additionalInfo and duration, the call-type line replaces
            // the amount-paid line.
            if (transaction.duration != null) {

                // Any action not listed here, such as video_chat_per_min or audio_to_video, gets
                // the "Video Call | " prefix.
                val audioCall = when (transaction.action) {
                    "room_per_min" -> "Rooms Call | "
                    "room_per_min_creator" -> "Rooms Call | "
                    "schedule_audio_chat_per_min" -> "Schedule Audio Call | "

                    "audio_chat_per_min" -> "Audio Call | "
                    else -> {
                        "Video Call | "
                    }
                }

                // The text is the call prefix, then the duration as an Int formatted by
                // formatTimeUnit, then ":00 min" appended as fixed text.
                val time = "$audioCall${formatTimeUnit(
                    transaction.duration.toInt(),
                    false
                )}:00 min"
                containerView.findViewById<TextView>(R.id.tv_payment_amount).visibility =
                    View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_payment_amount).text =
                    containerView.context.getString(R.string.type)
                containerView.findViewById<TextView>(R.id.text_payment_amount).visibility =
                    View.VISIBLE
                containerView.findViewById<TextView>(R.id.text_payment_amount).text = time
            }
            // The view named text_transaction_id receives the transaction time formatted by
            // formatMessageTime, while the id goes to text_order_id above.
            containerView.findViewById<TextView>(R.id.text_transaction_id).text =
                formatMessageTime(transaction.time)

        }
    }

    // DiffUtil.ItemCallback to efficiently compare items when the list changes
    class TransactionDiffCallback : DiffUtil.ItemCallback<TransactionsItem>() {
        override fun areItemsTheSame(
            oldItem: TransactionsItem,
            newItem: TransactionsItem
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: TransactionsItem,
            newItem: TransactionsItem
        ): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
