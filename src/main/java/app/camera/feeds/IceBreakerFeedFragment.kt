/*
 * Shows ice breakers as a swipeable card stack and opens an editor screen for the card a user
 * picks. Each resume runs loadIceBreakers. That method builds the stack from the session cache.
 * When the cache is empty, it shows a loading dialog. If the device is also online, it fetches and
 * rebuilds the stack once a result arrives. A picked card's text and color travel to
 * CreateFeedIceBreakerActivity as intent extras.
 */
package app.camera.feeds

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.view.activities.createFeed.CreateFeedIceBreakerActivity
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.StackFrom
import app.feed.adapter.IceBreakerAdapter
import app.icebreaker.IceBreakerResponse
import app.viewmodel.AudioViewModel
import kotlinx.android.synthetic.main.fragment_ice_breaker_feeds.*

class IceBreakerFeedFragment : Fragment() {

    // Created directly on first use, so it lives only as long as this fragment instance.
    private val viewModel: AudioViewModel by lazy {
        AudioViewModel()
    }

    //Utils
    private val utils by lazy {
        // context!! throws if first used while detached; the first use comes from onResume or
        // onPause.
        LoadingDialog(context!!)
    }

    private lateinit var cardStackAdapter: IceBreakerAdapter
    // Empty placeholder used until the session cache holds a response.
    private var iceBreakerData = IceBreakerResponse(ArrayList(), true, ArrayList())

    private fun loadIceBreakers() {
        ServiceLocator.appComponent.logEvent("switch_to_icebreaker", null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_icebreaker")

        setupCardStack()
        // Only fetch ice breakers when nothing is cached for this session yet
        if (ServiceLocator.sessionComponent.getIceBreakerResponse() == null) {
            // Shown only when a fetch is needed; the observer, the offline branch and onPause each
            // dismiss it.
            utils.showDialog(false)
            context?.let { ctx ->
                if (ctx.isOnline()) {
                    // The result is not read directly: setupCardStack rebuilds from whatever the
                    // session cache holds, and an error only adds a snackbar.
                    viewModel.fetchIceBreakers().observe(this, Observer {
                        utils.dismissDialog()

                        setupCardStack()

                        if (it.error != null) {
                            constraintLayout_iceBreakerFrag_parent
                                .showSnackbar(it.error?.message ?: getString(R.string.please_try_again), Snackbar.LENGTH_SHORT)
                        }
                    })
                } else {
                    utils.dismissDialog()
                    constraintLayout_iceBreakerFrag_parent
                        .showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
                }
            }
        }
    }

    private fun setupCardStack() {
        ServiceLocator.appComponent.logEvent("switch_to_create_feed", null)
        val cardStackLayoutManager = CardStackLayoutManager(context)
        // Cards stack toward the top right, each offset by 15 from the one above, with two cards
        // visible at a time.
        cardStackLayoutManager.setStackFrom(StackFrom.TopAndRight)
        cardStackLayoutManager.setTranslationInterval(15F)
        cardStackLayoutManager.setVisibleCount(2)
        cardStackView_iceBreakerFeedsFrag_cardStack
            .layoutManager = cardStackLayoutManager

        // A cached response replaces the current data; without one the previous data stays.
        ServiceLocator.sessionComponent.getIceBreakerResponse()?.let { iceBreakerData = it }
        // The tap callback sends the color and a Gson JSON copy of the text. It starts the editor
        // from the host activity with request code 200, so the result reaches the activity's
        // onActivityResult rather than this fragment's.
        cardStackAdapter = IceBreakerAdapter(iceBreakerData, { text, color ->
            Intent(context, CreateFeedIceBreakerActivity::class.java).also {
                it.putExtra("icebreakercolor", color)
                it.putExtra("icebreakerdata", Gson().toJson(text))
            }.also { activity?.startActivityForResult(it, 200) }
        })
        cardStackView_iceBreakerFeedsFrag_cardStack.adapter = cardStackAdapter
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_ice_breaker_feeds, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Closes a dialog left open if the fragment pauses before the fetch answers.
        utils.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        loadIceBreakers()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        // Hides the keyboard that the feelings page raises, whenever this page's menu becomes
        // visible.
        if (menuVisible) context?.also {
            it.hideKeyboard(constraintLayout_iceBreakerFrag_parent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
