/*
 * Shows the audio call search screen and switches its layouts to match each SearchState the host
 * activity publishes. onCreateView inflates the layout, then onActivityCreated observes the
 * activity's callStateLiveData and passes each value to applyCallState. In the SEARCHING state it
 * also shows a shuffled copy of the session's random facts, rotating them through a Handler every
 * 10 seconds. Both onDestroyView and onDetach clear the Handler's pending posts, so the fact loop
 * does not keep running against a view that no longer exists.
 */
package app.audiocall.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.search.SearchState
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.capitalizeIfNotEmpty
import com.velvitix.android.view.activities.DummyAudioCallActivity

class AudioSearchFragment : Fragment() {

    /**
     * The cast throws ClassCastException if the fragment is attached to any activity other than
     * DummyAudioCallActivity.
     */
    private val audioActivity: DummyAudioCallActivity by lazy { activity as DummyAudioCallActivity }
    private val handler = Handler()


    private fun applyCallState(stateHolder: SearchState?) {

        // Each call hides every layout except those given View.VISIBLE.
        fun setStateVisibility(
                premiumVisibility: Int = View.GONE,
                freeVisibility: Int = View.GONE,
                searchingVisibility: Int = View.GONE
        ) {
            view!!.findViewById<LinearLayout>(R.id.linearLayout_freeCallsOverPremium_parent).visibility = premiumVisibility
            view!!.findViewById<LinearLayout>(R.id.linearLayout_freeCallsOver_parent).visibility = freeVisibility
            view!!.findViewById<ConstraintLayout>(R.id.constraintLayout_callSearchingLayout_searching).visibility = searchingVisibility
            // The did-you-know layout starts with the searching visibility, and the SEARCHING
            // branch then sets it again depending on whether any facts exist.
            view!!.findViewById<ConstraintLayout>(R.id.layout_did_you_know).visibility = searchingVisibility
        }
        // A null state or any type not listed here falls through to the empty else branch, so the
        // layout visibility stays as it was.
        when (stateHolder?.searchType) {
            SearchState.SearchType.PROGRESS -> {
                // PROGRESS and NO_CALLS both hide all four layouts.
                setStateVisibility()
            }
            SearchState.SearchType.NO_CALLS -> {
                setStateVisibility()
            }

            SearchState.SearchType.SEARCHING -> {
                setStateVisibility(searchingVisibility = View.VISIBLE)
                val checkVersionResponse = ServiceLocator.sessionComponent.checkAppVersion
                val didYouKnow = checkVersionResponse?.randomFacts

                if (didYouKnow != null && didYouKnow.isNotEmpty()) {
                    // The list is copied so the shuffle does not reorder the list held by the
                    // session's version response.
                    val tips = ArrayList(didYouKnow)
                    view!!.findViewById<ConstraintLayout>(R.id.layout_did_you_know).visibility = View.VISIBLE
                    tips.shuffle()
                    showFact(tips, 0)
                } else {
                    view!!.findViewById<ConstraintLayout>(R.id.layout_did_you_know).visibility = View.GONE
                }
                // The back button logs a stop-searching event and then hands back navigation to
                // the activity.
                view!!.findViewById<AppCompatButton>(R.id.button_callSearchingLayout_back).setOnClickListener {
                    ServiceLocator.appComponent.logEvent("stomp_stop_audio_searching", null)
                    audioActivity.onBackPressed()
                }
            }
            else -> {
            }
        }
    }

    // Shows the fact at the given index, then cycles to the next one every 10 seconds
    private fun showFact(tips: ArrayList<String>, index: Int) {
        view!!.findViewById<TextView>(R.id.textView_quotes).text = tips[index].capitalizeIfNotEmpty()
        handler.postDelayed({
            // The index wraps to the start after the last tip. For example, with 3 tips the order
            // is 0, 1, 2, 0.
            val i = if (index < tips.lastIndex)
                index + 1
            else 0
            showFact(tips, i)
        }, 10000)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        audioActivity.callStateLiveData.observe(viewLifecycleOwner) {
            applyCallState(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_audio, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Passing null removes every pending callback and message, which stops the fact rotation.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // showFact dereferences view!!, so pending posts must be cleared once the view is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
