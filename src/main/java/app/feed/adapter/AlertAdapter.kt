/*
 * Binds a list of AlertData into item_alert rows, putting each alert's date and message into two
 * text views. Each holder looks up both views once when it is created, and binding reads the list
 * by position on every call.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alert.AlertData
import com.velvitix.android.R

class AlertAdapter(private val alertList: List<AlertData>,
                    context: Context?) :
    RecyclerView.Adapter<AlertAdapter.AlertViewHolder>() {

    inner class AlertViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvAlertFragDate: TextView = itemView.findViewById(R.id.tv_alertFrag_date)
        val tvAlertFragDetail: TextView = itemView.findViewById(R.id.tv_alertFrag_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_alert, parent, false)
        return AlertViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        // A NullPointerException raised while binding is caught and ignored, so the call returns
        // without rethrowing.
        try {
            holder.tvAlertFragDate.text = alertList[position].date
            holder.tvAlertFragDetail.text = alertList[position].message
        } catch (e: NullPointerException) {
        }
    }

    override fun getItemCount(): Int = alertList.size
}
