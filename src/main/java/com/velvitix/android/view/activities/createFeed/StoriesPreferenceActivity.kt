/*
 * Lets the user edit feed filters (age range, distance and gender) held in the session's
 * FeedFilterRequest. onCreate applies the session language, inflates the layout and calls
 * initViews. initViews makes sure a request exists, keeps it in preferences, and binds the slider,
 * seek bar and toggles to that object. Both the back arrow and the system back lead to
 * saveAndFinish, which copies the gender toggles. When the stored request differs from
 * preferences, saveAndFinish writes it back and reloads the feeds before closing.
 */
package com.velvitix.android.view.activities.createFeed

import android.os.Bundle
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import app.feed.filter.FeedFilterRequest
import app.viewmodel.FeedsViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.ceilToWhole
import com.velvitix.android.utils_new.getCountryCode
import com.velvitix.android.utils_new.getFilterItems
import com.velvitix.android.utils_new.getSelectableItems
import com.velvitix.android.view.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_stories_preference.*
import java.util.Locale

class StoriesPreferenceActivity : BaseActivity() {

    /**
     * Lazy, so the ViewModel is only requested on first use, which is inside saveAndFinish.
     */
    private val viewModel: FeedsViewModel by lazy { ViewModelProvider(this).get(FeedsViewModel::class.java) }
    private val filterCategories = arrayListOf<Any>()
    private val selectableItems = arrayListOf<Any>()
    private var preferences: FeedFilterRequest? = null

    private fun saveAndFinish() {
        saveGenderSelection()

        // The session request is only replaced, and the feed list cleared and fetched again with
        // an empty argument, when it differs from preferences; otherwise the screen just closes.
        if (ServiceLocator.sessionComponent.feedFilterRequest != preferences) {
            preferences?.distance = seekBar_storiesPrf_distance.progress
            ServiceLocator.sessionComponent.feedFilterRequest = preferences
            viewModel.resetFeeds()
            viewModel.fetchFeeds("")
        }

        this.finish()
    }

    private fun saveGenderSelection() {
        preferences?.male = imageView_storiesPref_male.isSelected
        preferences?.female = imageView_storiesPref_female.isSelected
    }

    /**
     * Returns whatever initViews took from the session, or null before initViews has run.
     */
    fun getCurrentPreferences() = preferences


    private fun initViews() {

        // On the first visit in a session a default request is built from getFilterItems and
        // getSelectableItems, so preferences is filled below.
        if (ServiceLocator.sessionComponent.feedFilterRequest == null) {
            ServiceLocator.sessionComponent.feedFilterRequest = (
                FeedFilterRequest(
                    myBestTraitList = getFilterItems(),
                    loginReasonList = getSelectableItems()
                )
            )
        }

        preferences = ServiceLocator.sessionComponent.feedFilterRequest

        prepareData()

        // Slider values are floats: index 0 is the minimum and index 1 the maximum, cut down with
        // toInt, e.g. 24.0 and 35.0 show "24 - 35 ".
        rangeSeekbar_storiesPrf_age.setValues(preferences?.minAge?.toFloat(), preferences?.maxAge?.toFloat())
        textView_age_range.text = "${preferences?.minAge} - ${preferences?.maxAge} "
        rangeSeekbar_storiesPrf_age.addOnChangeListener { slider, _, _ ->
            preferences?.minAge = slider.values[0].toInt()
            preferences?.maxAge = slider.values[1].toInt()
            textView_age_range.text = "${preferences?.minAge} - ${preferences?.maxAge} "
        }

        textView_max_distance.text = getString(R.string.kms, preferences?.distance)


        val countryCode = getCountryCode().toUpperCase()
        // US users see the distance in miles (0.621371 miles per km)
        if (countryCode == "US") {
            // A null distance counts as 0 here; e.g. 80 km gives 80 × 0.621371 = 49.71 before
            // ceilToWhole.
            textView_max_distance.text =
                getString(R.string.miles, ceilToWhole((preferences?.distance ?: 0) * 0.621371).toInt().toString())
        } else {
            textView_max_distance.text = getString(R.string.kms, preferences?.distance)
        }

        // Restored before the listener is attached, so this first set does not write back into
        // preferences.
        preferences?.distance?.let {
            seekBar_storiesPrf_distance.progress = it
        }
        seekBar_storiesPrf_distance.incrementProgressBy(1)

        seekBar_storiesPrf_distance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Values under 50 are pushed up to 50. The code then reads seekBar.progress rather
            // than progress, so the clamped value is used: dragging to 30 stores 50, shown as 50
            // km, or in the US as 50 × 0.621371 = 31.07 before ceilToWhole.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Distance never goes below 50
                if (progress < 50) {
                    seekBar.progress = 50
                }

                val countryCode = getCountryCode().toUpperCase(Locale.ENGLISH)
                if (countryCode == "US") {
                    textView_max_distance.text =
                        getString(
                            R.string.miles,
                            ceilToWhole(seekBar.progress * 0.621371).toInt().toString()
                        )
                } else {
                    textView_max_distance.text = getString(R.string.kms, seekBar.progress)
                }


                preferences?.distance = seekBar.progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Toggles start unselected and are switched on only for a true flag. Each click flips the
        // state, which saveGenderSelection reads later.
        if (preferences?.male == true) imageView_storiesPref_male.isSelected = true
        if (preferences?.female == true) imageView_storiesPref_female.isSelected = true
        imageView_storiesPref_male.setOnClickListener { it.isSelected = !it.isSelected }
        imageView_storiesPref_female.setOnClickListener { it.isSelected = !it.isSelected }
        imageView_storiesPref_back.setOnClickListener {
            saveAndFinish()
        }
    }

    private fun prepareData() {

    }

    /**
     * The default back handling runs first, then the filters are saved.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        saveAndFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated and initViews formats the texts.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_stories_preference)
        initViews()
    }


}
