/*
 * Renders KeySelectedValue entries as tappable text rows that show each entry's value. A tap
 * reports only the row's adapter position to the listener, so the caller looks the entry up in its
 * own list.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.KeySelectedValue

class BestQualityRecyclerViewAdapter(val loginReasons:List<KeySelectedValue>,
val listener: (Int) -> Unit
):RecyclerView.Adapter<BestQualityRecyclerViewAdapter.ViewHolder>(){
    inner class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        val textView = view.findViewById<TextView>(R.id.textView_loginReasonsRecyclerView_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.login_reasons_recyclerview_layout,parent,false))
    }

    override fun getItemCount(): Int = loginReasons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder){
        textView.text = loginReasons[position].value
        // The click handler is set again on every bind, which replaces the handler left from
        // whichever item the recycled view showed before.
        itemView.setOnClickListener {
            listener.invoke(position)
        }
    }

}
