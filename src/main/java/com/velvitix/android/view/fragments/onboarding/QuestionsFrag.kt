/*
 * Shows the onboarding question groups in a list and keeps the answers in the stored onboarding
 * data. On view creation it copies the preferredQna map into two parallel lists, one of keys and
 * one of question lists, and passes both to the adapter. Each toggle the adapter reports updates
 * the matching question, rebuilds the map, saves it back to the session manager and re-checks
 * whether the host activity's next button may be enabled.
 */
package com.velvitix.android.view.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvitix.android.R
import com.velvitix.android.Adapters.RecyclerAdapter.QuestionsMainAdapter
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.PreferredQnAObject
import kotlinx.android.synthetic.main.fragment_questions.view.*

class QuestionsFrag : Fragment() {

    private lateinit var onBoardingResponse: OnBoardingResponse

    // Index i here names the group held at questionsList[i]; both lists are filled in the same
    // loop, so the pairing holds.
    private lateinit var questionsHeader: ArrayList<String>
    private lateinit var questionsList: ArrayList<List<PreferredQnAObject>>

    private lateinit var mainAdapter: QuestionsMainAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_questions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    private fun init() {
        view!!.imageView_QuestionFrag_back.visibility = View.GONE
        changeNextButton(false)

        // This is the object that every answer change writes back; the non-null assertion throws
        // if no onboarding data is stored.
        onBoardingResponse = sessionManager.getOnBoardingData()!!
        questionsHeader = arrayListOf()
        questionsList = arrayListOf()
        sessionManager.getOnBoardingData()?.userData?.preferredQna?.onEach {
            questionsList.add(it.value)
            questionsHeader.add(it.key)
        }

        // The callback stops at the first question whose code matches, so a code shared by two
        // questions only ever updates the first one found.
        mainAdapter = QuestionsMainAdapter(questionsHeader, questionsList, context, { code, selected ->
            for (item in questionsList) {
                for (question in item) {
                    if (question.code == code) {
                        item[item.indexOf(question)].selected = selected
                        mainAdapter.notifyDataSetChanged()

                        // A linked map keeps the keys in header order, so the saved map keeps the
                        // order it was read in.
                        val list = linkedMapOf<String, List<PreferredQnAObject>>()
                        questionsHeader.onEach {
                            list[it] = questionsList[questionsHeader.indexOf(it)]
                        }
                        onBoardingResponse.userData?.preferredQna = list

                        sessionManager.setOnBoardingData(onBoardingResponse)
                        changeVisibility()
                        return@QuestionsMainAdapter
                    }
                }
            }
        })
        view!!.recyclerView_QuestionsFrag_reasons.adapter = mainAdapter
        view!!.recyclerView_QuestionsFrag_reasons.layoutManager =
            LinearLayoutManager(context)
        mainAdapter.notifyDataSetChanged()

        changeVisibility()
    }

    // The next button is enabled only once at least three questions are selected across all
    // groups. For example, two selected leaves it disabled, and a third enables it and returns
    // early. With no questions at all the button keeps its previous state.
    private fun changeVisibility() {
        var count = 0
        for (item in questionsList) {
            for (question in item) {
                if (question.selected) {
                    count++
                }
                if (count > 2) {
                    changeNextButton(true)
                    return
                }
                changeNextButton(false)
            }
        }
    }

    private fun changeNextButton(shouldEnable: Boolean) {
        activity?.findViewById<ImageButton>(R.id.imageButton_OnBoarding_next)?.isEnabled =
            shouldEnable
    }
}
