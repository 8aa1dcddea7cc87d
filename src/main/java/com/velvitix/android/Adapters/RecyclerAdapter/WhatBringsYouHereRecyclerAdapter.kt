package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.LoginReason

/**
 * Rows show each LoginReason's text, and taps are reported as a row index rather than the item,
 * so the caller maps it back to loginReasons.
 */
class WhatBringsYouHereRecyclerAdapter(val loginReasons: List<LoginReason>,
val listener: (Int) -> Unit
):RecyclerView.Adapter<WhatBringsYouHereRecyclerAdapter.ViewHolder>(){
    inner class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        val textView = view.findViewById<TextView>(R.id.textView_loginReasonsRecyclerView_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.login_reasons_recyclerview_layout,parent,false))
    }

    override fun getItemCount(): Int = loginReasons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder){
        textView.text = loginReasons[position].text
        itemView.setOnClickListener {
            listener.invoke(position)
        }
    }

}
