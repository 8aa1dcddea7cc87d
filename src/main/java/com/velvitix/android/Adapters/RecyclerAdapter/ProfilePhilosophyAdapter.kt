package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy

class ProfilePhilosophyAdapter(
val myPhilosophy: List<MyPhilosophy>
): RecyclerView.Adapter<ProfilePhilosophyAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(myPhilosophy: MyPhilosophy) {
            val textView = itemView.findViewById<TextView>(R.id.textView_profilePhilosophy_text)
            // Cleared first so that a recycled row shows no old text when index is null.
            textView.text = ""
            // index picks the chosen option from value. Removing every element equal to it must
            // leave exactly one element for single(). For example, value ["A","B"] with index 1
            // shows "• B > A".
            myPhilosophy.index?.let {index ->
                textView.text = "\u2022 ${myPhilosophy.value!![index.toInt()] }"+ " > " + myPhilosophy.value.filter { it!=myPhilosophy.value[index.toInt()] }.single()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val  view = LayoutInflater.from(parent.context).inflate(com.velvitix.android.R.layout.profile_philosophy_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
       return  myPhilosophy.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(myPhilosophy[position])
    }

}
