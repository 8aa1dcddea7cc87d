/*
 * Edits the philosophies held in the stored user details and saves them through ProfileViewModel.
 * The rows come from the same userDetails object that Save sends, so choosing an option changes
 * that object and nothing goes to the server until Save. Save finishes when there are no details,
 * needs a connection, then shows the loader and watches the update's result; on success it returns
 * to the calling screen and finishes this one.
 */
package com.velvitix.android.view.activities.profile

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.PhilosophyAdapter
import app.user.response.EditUserDetailsResponse
import app.viewmodel.ProfileViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.view.activities.BaseActivity

/**
 * Lists every philosophy of the stored user details; tapping one of its two options selects it
 * with that index. Save sends the profile and reopens the screen named by
 * addPhilosophyScreenSource, which then reads the saved details.
 */
class AddPhilosophiesActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this)[ProfileViewModel::class.java]
    }

    private val loader by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The session language is applied before super.onCreate and before any layout or string is
        // loaded.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_choices)
        findViewById<TextView>(R.id.textView_addChoices_title).text = getString(R.string.my_philosophy)

        val userDetails = ServiceLocator.sessionComponent.userDetails
        // With no stored details the list is empty, and Save simply finishes.
        val philosophies = userDetails?.data?.myPhilosophy ?: emptyList()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_addChoices_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The callback stores the tapped option as the item's index and marks it selected; a row
        // once selected stays selected, and tapping the other option only changes its index, e.g.
        // option 1 after option 0 leaves index 1 and selected true.
        recyclerView.adapter = PhilosophyAdapter(this, philosophies, true) { position, option ->
            philosophies[position].index = option
            philosophies[position].selected = true
            recyclerView.adapter?.notifyItemChanged(position)
        }

        // Checks run in this order: missing details, then connectivity, then the request.
        findViewById<AppCompatButton>(R.id.button_addChoices_save).setOnClickListener {
            if (userDetails == null) {
                finish()
            } else if (!isOnline()) {
                showToast(getString(R.string.no_internet_found_check_your_connection_or_try_again), Toast.LENGTH_LONG)
            } else {
                loader.showDialog(false)
                // Each tap on Save registers a new observer on a fresh request, tied to this
                // activity's lifecycle.
                viewModel.updateUserDetails(userDetails).observe(this) {
                    loader.dismissDialog()
                    // A null response or one of another type counts as a failure, and the failure
                    // toast reuses the no-internet text.
                    if ((it.response as? EditUserDetailsResponse)?.success == true) {
                        // The source is used as a class name; with CLEAR_TOP an existing instance
                        // of it is brought forward and the screens above it are closed. A null
                        // source only finishes this screen.
                        ServiceLocator.sessionComponent.addPhilosophyScreenSource?.let { source ->
                            startActivity(Intent().setClassName(this, source).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }
                        finish()
                    } else {
                        showToast(getString(R.string.no_internet_found_check_your_connection_or_try_again), Toast.LENGTH_LONG)
                    }
                }
            }
        }
    }

    /**
     * The loader is dismissed whenever the screen pauses, so it is not left showing after the
     * screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        loader.dismissDialog()
    }
}
