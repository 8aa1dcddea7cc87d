/*
 * Shows ice-breaker questions as a stack of cards and, when a card is chosen, opens
 * CreateFeedIceBreakerActivity with that question and its color. Each onResume rebuilds the stack
 * from the ice-breaker response cached in sessionManager, or from an empty default. When nothing
 * is cached, it shows a dialog, requests ice breakers through CreateFeedsViewModel and rebuilds
 * the stack when the LiveData reports. A snackbar appears on an error or when offline. The
 * fragment keeps no selection itself; the chosen question travels only in the Intent.
 */
package com.velvitix.android.view.fragments.feeds

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.Adapters.RecyclerAdapter.SelectIceBreakerAdapter
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.R
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.CustomDialog
import com.velvitix.android.Utils.hideKeyBoardFromFragment
import com.velvitix.android.Utils.isOnline
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showSnackbar
import com.velvitix.android.data.remote.feed.getIceBreakers.GetIceBreakerResponse
import com.velvitix.android.data.remote.feed.getIceBreakers.Text
import com.velvitix.android.view.activities.createFeed.CreateFeedIceBreakerActivity
import com.velvitix.android.viewModel.CreateFeedsViewModel
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.StackFrom

/**
 * This class is used to present list of question which can be use to create an icebreaker based feed
 */
class IceBreakerFeedsFrag : Fragment() {
    /**
     * Recreated on every initRecyclerView call, so it wraps the response current at that time.
     */
    private lateinit var cardStackAdapter: SelectIceBreakerAdapter

    private val createFeedsViewModel: CreateFeedsViewModel by lazy {
        CreateFeedsViewModel()
    }

    /**
     * Empty default so the stack can be built before any ice breakers are cached.
     */
    private var getIceBreakerResponse = GetIceBreakerResponse(ArrayList(), true, ArrayList())

    /**
     * Created lazily with context!!, so it must first be used while the fragment is attached.
     */
    private val customDialog: CustomDialog by lazy {
        CustomDialog(context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ice_breaker_feeds, container, false)

    }

    /**
     * When this page becomes visible, the keyboard is hidden; this is skipped if the view does not
     * exist yet.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {

        val rootView = view
        if (menuVisible && rootView != null) {
            context?.let {
                hideKeyBoardFromFragment(
                    it, rootView.findViewById<ConstraintLayout>(
                        R.id.constraintLayout_iceBreakerFrag_parent
                    )
                )

            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the stack and the fetch check are redone each time.
        init()
    }

    /** This method is used to get ice breaker response */
    private fun init() {
        analytics.logAnalyticsEvent("switch_to_icebreaker",null)
        initRecyclerView()
        // Requests data only when sessionManager holds no cached ice-breaker response.
        if (sessionManager.iceBreakerResponse == null) {
            customDialog.showDialog(false)
            context?.let {
                if (isOnline(it))
                    // Each emission hides the dialog and rebuilds the stack; an error message, or
                    // the generic retry text, is shown in a snackbar.
                    createFeedsViewModel.getIceBreakers().observe(this, object : Observer<ApiResponse> {
                        override fun onChanged(response: ApiResponse) {
                            customDialog.hideDialog()
                                // Rebuilds the adapter so it reads the current sessionManager
                                // value; after an error it may still hold the empty default.
                                initRecyclerView()
                                if (response.error != null) {
                                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_iceBreakerFrag_parent).showSnackbar(
                                        response.error?.message ?: getString(R.string.please_try_again),
                                        Snackbar.LENGTH_SHORT
                                    )
                                }
                        }
                    })
                else {
                    // Offline: the dialog is closed right away and no request is made.
                    customDialog.hideDialog()
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_iceBreakerFrag_parent).showSnackbar(
                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }

        }
    }

    private fun initRecyclerView() {
        analytics.logAnalyticsEvent("switch_to_create_feed",null)
        requireView().findViewById<CardStackView>(R.id.cardStackView_iceBreakerFeedsFrag_cardStack)
            .apply {
                // Cards stack toward the top right with a 15F translation step between them, and
                // two cards are visible at a time.
                val layoutManager = CardStackLayoutManager(this@IceBreakerFeedsFrag.context)
                layoutManager.setStackFrom(StackFrom.TopAndRight)
                layoutManager.setTranslationInterval(15F)
                layoutManager.setVisibleCount(2)
                this.layoutManager = layoutManager
            }

        // A cached response replaces the current field value whenever one exists.
        if (sessionManager.iceBreakerResponse != null) {
            getIceBreakerResponse = sessionManager.iceBreakerResponse!!
        }

        // The callback gets the chosen Text and its color and starts CreateFeedIceBreakerActivity
        // with both.
        cardStackAdapter = SelectIceBreakerAdapter(
            getIceBreakerResponse
        ) { text: Text, color: String ->

            val intent = Intent(context, CreateFeedIceBreakerActivity::class.java)
            // The receiving activity must read these same two keys: the color as a plain string
            // and the question as Gson JSON to deserialize back into Text.
            intent.putExtra("icebreakercolor",color)
            intent.putExtra("icebreakerdata",Gson().toJson(text))
            startActivity(intent)


        }
        requireView().findViewById<CardStackView>(R.id.cardStackView_iceBreakerFeedsFrag_cardStack)
            .adapter = cardStackAdapter

    }

}
