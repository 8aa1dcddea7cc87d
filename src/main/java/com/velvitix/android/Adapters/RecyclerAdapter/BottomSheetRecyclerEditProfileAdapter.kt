/*
 * Fills a list from mixed LoginReason, MyBestTrait and ChatmateTrait items, picking which field to
 * show by each item's runtime type. A tap on the row container passes the original item back as
 * Any, so the listener has to check or cast the type itself.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.ChatmateTrait
import com.velvitix.android.data.remote.UserDetails.LoginReason
import com.velvitix.android.data.remote.UserDetails.MyBestTrait

class BottomSheetRecyclerEditProfileAdapter(
    val list: List<Any>,
    val listener: (value: Any) -> Unit
) : RecyclerView.Adapter<BottomSheetRecyclerEditProfileAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = view.findViewById<TextView>(R.id.textView_editProfileRecyclerBottomSheet_text)
        val container = view.findViewById<ConstraintLayout>(R.id.constraintLayout_editProfileRecyclerBottomSheet_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.edit_profile_recycler_bottom_sheet, parent, false)
        )
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        // LoginReason shows its text field, and both trait types show value. An item of any other
        // type leaves the TextView unchanged from whatever it held before.
        if (model is LoginReason) {
            holder.textView.text = model.text
        } else if (model is MyBestTrait) {
            holder.textView.text = model.value
        } else if (model is ChatmateTrait) {
            holder.textView.text = model.value
        }

        // The lambda captures the item itself rather than its position, so the listener gets the
        // model that was bound to this row.
        holder.container.setOnClickListener {
            listener.invoke(model)
        }
    }
}
