/*
 * Shows questions grouped into sections. Each row has a header from titles and a nested
 * RecyclerView listing that section's PreferredQnAObject entries, taken from the same index in
 * questionsList. Events from any nested list reach the single listener as a question code and the
 * Boolean that QuestionsAdapter reports.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.onboarding.model.PreferredQnAObject
import com.velvitix.android.R

class QuestionSectionsAdapter(
    private val titles: ArrayList<String>,
    private val questionsList: ArrayList<List<PreferredQnAObject>>,
    private val context: Context?,
    val listener: (String, Boolean) -> Unit
) : RecyclerView.Adapter<QuestionSectionsAdapter.QuestionsSectionViewHolder>() {

    inner class QuestionsSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerText: TextView = itemView.findViewById(R.id.textView_questionsItem_header)
        val questionsRecyclerView: RecyclerView =
            itemView.findViewById(R.id.recyclerView_questionsItem_questions)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionsSectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.questions_item, parent, false)
        return QuestionsSectionViewHolder(view)
    }

    /**
     * The row count comes from titles, so questionsList needs an entry at every title index. Each
     * bind builds a new adapter and layout manager for the nested list, replacing those from the
     * row's previous use.
     */
    override fun onBindViewHolder(holder: QuestionsSectionViewHolder, position: Int) {
        holder.headerText.text = titles[position]

        // Create a LinearLayoutManager for the nested RecyclerView
        val layoutManager = LinearLayoutManager(context)

        // Create an adapter for the nested RecyclerView (per section)
        holder.questionsRecyclerView.adapter =
            QuestionsAdapter(questionsList[position]) { questionCode, isQnenabled ->
                listener.invoke(questionCode, isQnenabled)
            }
        holder.questionsRecyclerView.layoutManager = layoutManager
    }

    override fun getItemCount(): Int = titles.size
}
