/*
 * Shows a list of integer ages as text rows, one row per list entry, each inflated from
 * age_recycler_layout with its TextView set to the number's decimal string.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R

import java.util.ArrayList

class AgeRecyclerAdapter(val ageList: ArrayList<Int>):RecyclerView.Adapter<AgeRecyclerAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val ageText = itemView.findViewById<TextView>(R.id.textView_ageRecyclerView_age)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v  = LayoutInflater.from(parent.context).inflate(R.layout.age_recycler_layout,parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int =  ageList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder){
        // The adapter position is used directly as the list index, so an age of 18 at index 0
        // shows "18" in the first row.
        ageText.text = ageList[position].toString()
    }

}
