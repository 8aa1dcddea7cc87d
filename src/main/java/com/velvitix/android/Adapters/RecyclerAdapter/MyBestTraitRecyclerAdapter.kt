/*
 * Shows each KeySelectedValue's value as a tappable row in the same layout that
 * LoginReasonsRecyclerAdapter uses, and hands the tapped item to listener. Each item's selected
 * flag sets the row's selected state and turns its text white, or black when the flag is unset.
 * The adapter never writes selected, so the caller must change the flag and notify the adapter
 * before a row's look changes.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.KeySelectedValue

class MyBestTraitRecyclerAdapter(
    val loginReasons: ArrayList<KeySelectedValue>,
    val context: Context?,
    val listener: (KeySelectedValue?) -> Unit
) :
    RecyclerView.Adapter<MyBestTraitRecyclerAdapter.ViewHolder>() {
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
            holder.reasonsText.text = loginReasons[position].value
            holder.reasonsText.setOnClickListener {
                // The entry is fetched when the tap happens, so the position captured at bind time
                // must still be a valid index in loginReasons.
                listener.invoke(loginReasons[position])
            }
            holder.reasonsText.isSelected =
                loginReasons[position].selected
            // If context is null, the !! throws a NullPointerException that the catch swallows.
            // The text, listener and selected state are already set, but the colour stays whatever
            // this recycled view last showed.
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
