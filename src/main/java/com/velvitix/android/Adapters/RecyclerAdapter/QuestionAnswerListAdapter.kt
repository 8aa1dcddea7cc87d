package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.qNa.request.Qna
import com.velvitix.android.data.remote.qNa.response.QuestionListDataResponse

class QuestionAnswerListAdapter(
    val context: Context?,
    val questionAnswerLsit: List<QuestionListDataResponse>
) : RecyclerView.Adapter<QuestionAnswerListAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView_itemqna_qus: TextView = itemView.findViewById(R.id.textView_itemqna_qus)
        val editText_itemqna_storiesText: EditText =
            itemView.findViewById(R.id.editText_itemqna_storiesText)
        /**
         * Holds the watcher added at the last bind so that the next bind can remove it.
         */
        var textWatcher: TextWatcher? = null

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_qus_ans_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return questionAnswerLsit.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Detach the watcher of the previously bound item so it doesn't receive this item's text
            holder.textWatcher?.let { holder.editText_itemqna_storiesText.removeTextChangedListener(it) }
            holder.textView_itemqna_qus.text = questionAnswerLsit[position].question
            // setText runs before the new watcher is attached, so loading the stored answer is not
            // written back as an edit.
            holder.editText_itemqna_storiesText.setText(questionAnswerLsit[position].answer)
            val watcher = object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every edit overwrites the answer of the item bound at this position.
                    questionAnswerLsit[position].answer = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
            }
            holder.textWatcher = watcher
            holder.editText_itemqna_storiesText.addTextChangedListener(watcher)
        } catch (e: NullPointerException) {

        }
    }

    /**
     * Builds one Qna per question, in list order, from the current answer and code; an empty list
     * gives an empty result.
     */
    fun getAnswer(): ArrayList<Qna> {
        val answer = ArrayList<Qna>()
        for (response in questionAnswerLsit) {
            answer.add(Qna(response.answer, response.code))
        }
        return answer
    }
}
