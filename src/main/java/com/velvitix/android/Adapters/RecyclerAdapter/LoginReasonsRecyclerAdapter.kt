/*
 * Shows each LoginReason's text as a tappable row and hands the tapped item to listener. An item's
 * selected flag sets the TextView's selected state and its text colour, white when selected and
 * black otherwise. The adapter never writes selected itself, so a row changes only after the
 * caller updates the flag and notifies the adapter.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.LoginReason

class LoginReasonsRecyclerAdapter(
    val loginReasons: ArrayList<LoginReason>,
    val context: Context?,
    val listener: (LoginReason?) -> Unit
) :
    RecyclerView.Adapter<LoginReasonsRecyclerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.login_reasons_recycler_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return loginReasons.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.reasonsText.text = loginReasons[position].text
            holder.reasonsText.setOnClickListener {
                // The item is looked up from the list when the tap happens, using the position
                // captured at bind time.
                listener.invoke(loginReasons[position])
            }
            holder.reasonsText.isSelected =
                loginReasons[position].selected
            // With a null context, the !! below throws a NullPointerException that the catch
            // swallows. The row still gets its text, listener and selected state, but keeps the
            // colour it had from its previous binding.
            if (loginReasons[position].selected) {
                holder.reasonsText.setTextColor(context?.resources?.getColor(android.R.color.white)!!)
            } else {
                holder.reasonsText.setTextColor(context?.resources?.getColor(android.R.color.black)!!)
            }
        } catch (_: NullPointerException) {
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val reasonsText =
            itemView.findViewById<TextView>(R.id.textView_loginReasonsRecyclerLayout_reasons)

    }

}
