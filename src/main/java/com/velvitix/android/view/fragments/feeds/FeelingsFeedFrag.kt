/*
 * Shows a wrapping grid of feelings above a text box used to write a text feed. The chosen feeling
 * and the typed text are kept in companion fields that other code can read while this screen is
 * resumed. Each onResume rebuilds the list from the feelings response cached in sessionManager, or
 * from an empty default. When nothing is cached, it shows a dialog, asks CreateFeedsViewModel for
 * feelings and rebuilds the list again once the LiveData reports. onPause clears the shared values
 * and restores the card color, so a selection lasts only while the fragment is resumed.
 */
package com.velvitix.android.view.fragments.feeds

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.Adapters.RecyclerAdapter.FeelingsRecyclerAdapter
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.R
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.CustomDialog
import com.velvitix.android.Utils.hideKeyBoardFromFragment
import com.velvitix.android.Utils.isOnline
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showKeyboard
import com.velvitix.android.Utils.showSnackbar
import com.velvitix.android.data.remote.feed.getFeelings.Data
import com.velvitix.android.data.remote.feed.getFeelings.GetFeelingsResponse
import com.velvitix.android.viewModel.CreateFeedsViewModel

/** This Fragment is used to show a screen containing all the list of feelings and is used for
 * the creation of text Feed.
 */
class FeelingsFeedFrag : Fragment() {
    /**
     * Recreated on every initRecyclerView call, so it wraps whichever response was current at that
     * moment.
     */
    private lateinit var feelingsRecyclerAdapter: FeelingsRecyclerAdapter

    private val createFeedsViewModel: CreateFeedsViewModel by lazy {
        CreateFeedsViewModel()
    }

    /**
     * Empty default so the adapter can be built before any feelings are cached; replaced by
     * sessionManager's cached response whenever one exists.
     */
    private var getFeelingsResponse = GetFeelingsResponse(Data(ArrayList(), ArrayList()), true)

    /**
     * Built on first use with context!!, so the first showDialog or hideDialog call must happen
     * while the fragment is attached.
     */
    private val customDialog: CustomDialog by lazy {
        CustomDialog(context!!)
    }

    /**
     * Static state shared by every instance and any reader of FeelingsFeedFrag: the adapter
     * callback and the text watcher set it, and onPause resets all three values to null.
     */
    companion object {
        var selectedColor: String? = null
        var selectedFeelingsPosition: Int? = null
        var feelingsText: String? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_feelings_feed, container, false)

    }

    /**
     * When called with true, the keyboard is opened so typing can start as soon as this page is
     * shown.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {

        if (menuVisible) {
            activity?.let { showKeyboard(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once, so the list, the focus and the fetch check are redone
        // each time the screen returns.
        init()
    }

    /** This method is used to get feelings response */
    private fun init() {
        analytics.logAnalyticsEvent("switch_to_feelings",null)
        initRecyclerView()
        requireView().findViewById<EditText>(R.id.editText_feedFeelingsFrag_storiesText).requestFocus()

        // Fetches only when no feelings response is cached; otherwise the list built above already
        // shows the data.
        if (sessionManager.getFeelingsResponse == null) {
            // The dialog stays up until one of the hideDialog calls below runs.
            customDialog.showDialog(false)
            context?.let {
                if (isOnline(it))
                    // Observed with the fragment as owner; each emission hides the dialog,
                    // rebuilds the list and shows a snackbar if the response carries an error.
                    createFeedsViewModel.getFeelingsResponse().observe(this, object : Observer<ApiResponse> {
                        override fun onChanged(response: ApiResponse) {
                            customDialog.hideDialog()
                                // Rebuilds the adapter so it reads whatever sessionManager holds
                                // now; after an error this may still be the empty default.
                                initRecyclerView()
                                if (response.error != null) {
                                    // Falls back to the generic retry text when the error has no
                                    // message.
                                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_feelingsFeedFrag_parent).showSnackbar(
                                        response.error?.message ?: getString(R.string.please_try_again),
                                        Snackbar.LENGTH_SHORT
                                    )
                                }
                        }
                    })
                else {
                    // Offline: the dialog opened above is closed at once and no request is made.
                    customDialog.hideDialog()
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_feelingsFeedFrag_parent).showSnackbar(
                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }

        }

        // Writes the trimmed text into feelingsText after every edit; for example, "  happy " is
        // stored as "happy".
        requireView().findViewById<EditText>(R.id.editText_feedFeelingsFrag_storiesText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    feelingsText = p0.toString().trim()
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

            })
    }

    private fun initRecyclerView() {
        analytics.logAnalyticsEvent("switch_to_create_feed",null)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_feedFeelingsFrag_feelingsRecycler).apply {
            // Rows that wrap and spread items with space around them, so feelings of different
            // widths fill each line.
            val layoutManager = FlexboxLayoutManager(this@FeelingsFeedFrag.context)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.SPACE_AROUND
            this.layoutManager = layoutManager
        }

        // A cached response takes priority over the current field value.
        if (sessionManager.getFeelingsResponse != null) {
            getFeelingsResponse = sessionManager.getFeelingsResponse!!
        }

        // The callback receives the tapped position and its color string; the color must be a
        // format Color.parseColor accepts, such as #RRGGBB, or the parse throws.
        feelingsRecyclerAdapter =
            FeelingsRecyclerAdapter(
                getFeelingsResponse,
                context
            ) { position: Int?, feelingsColor: String? ->
                selectedFeelingsPosition = position
                selectedColor = feelingsColor
                // The hint color changes as soon as a feeling is chosen, then the card behind the
                // text box takes the feeling's color.
                requireView().findViewById<EditText>(R.id.editText_feedFeelingsFrag_storiesText)
                    .setHintTextColor(resources.getColor(R.color.white_trans_50))
                requireView().findViewById<CardView>(R.id.cardView_feedFeelingsFrag_cardViewContainer)
                    .setCardBackgroundColor(
                        Color.parseColor(
                            selectedColor
                        )
                    )
            }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_feedFeelingsFrag_feelingsRecycler).adapter =
            feelingsRecyclerAdapter
    }

    /**
     * Leaving the screen discards the selection and text, resets the card to
     * end_chat_background_color and hides the keyboard.
     */
    override fun onPause() {
        super.onPause()
        selectedColor = null
        selectedFeelingsPosition = null
        feelingsText = null
        requireView().findViewById<CardView>(R.id.cardView_feedFeelingsFrag_cardViewContainer)
            .setCardBackgroundColor(resources.getColor(R.color.end_chat_background_color))
        // The keyboard is hidden only while a context is available.
        requireView().findViewById<EditText>(R.id.editText_feedFeelingsFrag_storiesText)?.let {
            context?.let { ctx ->
                hideKeyBoardFromFragment(ctx, it)
            }
        }

    }


}
