/*
 * Shows a wrapping grid of feelings, each paired with a color, and a text field whose card takes
 * the color of the chosen feeling. Each resume runs setupFeelingsScreen. That method builds the
 * list from the session cache. When the cache is empty and the device is online, it also fetches
 * feelings and rebuilds the list once a result arrives. The chosen position, its color and the
 * typed text live in the companion object, so they outlive this fragment instance and are restored
 * on the next build. FeelingsTextWatcher and onPause keep storiesText current.
 */
package app.camera.feeds

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.showKeyboard
import com.velvitix.android.utils_new.showSnackbar
import app.feed.adapter.FeelingsAdapter
import app.feelings.FeelingsData
import app.feelings.FeelingsResponse
import app.viewmodel.AudioViewModel
import kotlinx.android.synthetic.main.fragment_feelings_feed.*

class FeelingsFeedFragment : Fragment() {

    // Built directly on first use rather than through a ViewModelProvider, so it belongs to this
    // fragment instance and does not survive configuration changes.
    private val viewModel: AudioViewModel by lazy {
        AudioViewModel()
    }

    //Utils
    private val utils by lazy {
        // context!! throws if first touched while detached; its first uses are in onResume and
        // onPause, when a context is attached.
        LoadingDialog(context!!)
    }

    // These fields are shared by every instance of this fragment and by FeelingsTextWatcher for as
    // long as the process lives; setupRecycler reads the selection back from them.
    companion object {
        var selectedIndex: Int? = null
        var selectedColor: String? = null
        var storiesText: String? = null
    }

    private lateinit var feelingsRecyclerAdapter: FeelingsAdapter
    // Empty placeholder so the adapter has data before the session cache is filled; it is replaced
    // whenever a cached response exists.
    private var feelingsData = FeelingsResponse(FeelingsData(ArrayList(), ArrayList()), true)

    private fun setupFeelingsScreen() {
        ServiceLocator.appComponent.logEvent("switch_to_feelings", null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_feelings")

        setupRecycler()
        editText_feedFeelingsFrag_storiesText.requestFocus()

        // Only fetch feelings when nothing is cached for this session yet
        if (ServiceLocator.sessionComponent.getFeelingsResponse() == null) {
            context?.let { ctx ->
                if (ctx.isOnline()) {
                    // The observer rebuilds the list instead of using the emitted value, so
                    // whatever the session cache holds afterwards is what gets shown; an error
                    // only adds a snackbar.
                    viewModel.fetchFeelings().observe(this, Observer {

                        setupRecycler()

                        if (it.error != null) {
                            constraintLayout_feelingsFeedFrag_parent
                                .showSnackbar(it.error?.message ?: getString(R.string.please_try_again), Snackbar.LENGTH_SHORT)
                        }
                    })
                } else {
                    utils.dismissDialog()
                    constraintLayout_feelingsFeedFrag_parent
                        .showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
                }
            }
        }

        // From here on every edit is mirrored into storiesText.
        editText_feedFeelingsFrag_storiesText
            .addTextChangedListener(FeelingsTextWatcher())
    }

    private fun setupRecycler() {
        ServiceLocator.appComponent.logEvent("switch_to_create_feed", null)
        // Lays feelings out in rows that wrap onto new lines, with free space spread around each
        // item.
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.justifyContent = JustifyContent.SPACE_AROUND
        recyclerView_feedFeelingsFrag_feelingsRecycler.layoutManager = flexboxLayoutManager

        // A cached response replaces the current data; without one the previous data is kept.
        ServiceLocator.sessionComponent.getFeelingsResponse()?.let { feelingsData = it }

        feelingsRecyclerAdapter = FeelingsAdapter(
            feelingsData,
            context,
            { selectedPosition, colorCode -> updateSelection(selectedPosition, colorCode) }
        )

        recyclerView_feedFeelingsFrag_feelingsRecycler.adapter = feelingsRecyclerAdapter
        // random() throws on an empty list, so color must be non-empty whenever feelings is.
        // An earlier selection is kept; otherwise position 0 is the default selection.
        if (feelingsData.data.feelings.isNotEmpty()) {
            // Example: selectedIndex 3 with five feelings and a saved color keeps position 3 and
            // that color. If the list now has two feelings, or no color was saved, keptIndex is
            // null, so position 0 is chosen with a random color from the color list.
            val keptIndex = selectedIndex?.takeIf { it in feelingsData.data.feelings.indices && selectedColor != null }
            feelingsRecyclerAdapter.selectedColor =
                selectedColor.takeIf { keptIndex != null } ?: feelingsData.data.color.random()
            feelingsRecyclerAdapter.selectedPosition = keptIndex ?: 0
            // Recolors the card and writes the choice back to the companion fields, the same path
            // an adapter tap takes.
            updateSelection(keptIndex ?: 0, feelingsRecyclerAdapter.selectedColor)
            feelingsRecyclerAdapter.notifyDataSetChanged()
        }
    }

    // Called from setupRecycler and from adapter taps; the color string must be one
    // Color.parseColor accepts, or it throws.
    private fun updateSelection(selectedPosition: Int?, colorCode: String?) {
        selectedIndex = selectedPosition
        selectedColor = colorCode

        editText_feedFeelingsFrag_storiesText.setHintTextColor(resources.getColor(R.color.white_trans_50))
        cardView_feedFeelingsFrag_cardViewContainer.setCardBackgroundColor(Color.parseColor(selectedColor))
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feelings_feed, container, false)
    }

    override fun onPause() {
        super.onPause()
        utils.dismissDialog()
        // Stores the raw, untrimmed text, whereas the watcher stores a trimmed copy.
        storiesText = editText_feedFeelingsFrag_storiesText.text.toString()

        // Resets the card to a fixed color; setupRecycler reapplies the selected color on the next
        // resume.
        cardView_feedFeelingsFrag_cardViewContainer
            .setCardBackgroundColor(resources.getColor(R.color.end_chat_background_color))

        editText_feedFeelingsFrag_storiesText?.also { editText ->
            context?.hideKeyboard(editText)
        }
    }

    override fun onResume() {
        super.onResume()
        setupFeelingsScreen()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        // Raises the keyboard whenever this fragment's menu becomes visible, for example when a
        // pager brings it to the front.
        if (menuVisible) activity?.showKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
