/*
 * Shows a list of alert messages taken from the cached app-version check response, followed by
 * fixed HTML-formatted text and three social profile links. No request is made here. If the
 * session holds no version response, or the response has no alert list, the list gets no adapter
 * and stays empty. The link text views get LinkMovementMethod so that the anchors parsed by
 * Html.fromHtml can be tapped.
 */
package com.velvitix.android.view.fragments.main

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.AlertAdapter
import app.res.id.ResourceIds
import app.viewmodel.ProfileViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator

class AlertFrag : Fragment() {

    /**
     * Created with this fragment as owner, so the instance is not shared with other screens.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_alert, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<RecyclerView>(ResourceIds.rv_alertFrag)).layoutManager =
            LinearLayoutManager(requireContext())



        // Read from the session component rather than fetched. Both the response and its
        // alertListMessage may be null, and either null skips setting the adapter.
        val checkVersionResponse = ServiceLocator.sessionComponent.checkAppVersion
        checkVersionResponse?.alertListMessage?.let { arrayList ->
            (requireView().findViewById<RecyclerView>(ResourceIds.rv_alertFrag)).adapter = AlertAdapter(arrayList,requireContext())

        }

        // Html.fromHtml turns the inline font and bold tags into styled spans; plain text would
        // show the tags literally.
        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2).text = Html.fromHtml("Feel free to follow me on social-media, as very soon we will come out with something new, hopefully better than <font color=\"#EF476F\"><b>SampleApp</b></font> :)")

        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2_insta).text = Html.fromHtml("<a href=https://www.instagram.com/alexdoe/ > https://www.instagram.com/alexdoe/ </a>")
        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2_facebook).text = Html.fromHtml("<a href=https://www.facebook.com/alexdoe > https://www.facebook.com/alexdoe </a>")
        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2_twitter).text = Html.fromHtml("<a href=https://twitter.com/alexdoe > https://twitter.com/alexdoe </a>")

        // Without LinkMovementMethod the anchor spans look like links but do not respond to taps.
        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2_insta).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2_facebook).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_2_twitter).movementMethod = LinkMovementMethod.getInstance()


        requireView().findViewById<TextView>(ResourceIds.tv_alertFrag_3).text = Html.fromHtml("Thanks<br>Alex Doe <br>Founder SampleApp & SampleGroup")



    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
