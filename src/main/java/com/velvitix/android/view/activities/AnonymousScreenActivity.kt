/*
 * Shows the user's friends from FriendsViewModel, filters them through a search field, and lets a
 * user with no linked account connect Facebook. onCreate starts the fetch and observes
 * friendsList, and each list it gets goes to the adapter and decides whether the toolbar
 * collapses. Linking runs as a chain: launchFacebookLogin, then the registered login callback,
 * then fetchFacebookProfile, then signInWithFacebookCredential against Firebase, then
 * connectFacebook against the server, and finally a restart into MainActivity. The shared
 * LoadingDialog is shown once Facebook login succeeds, and the later failure branches dismiss it
 * before showing a snackbar.
 */
package com.velvitix.android.view.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar.LENGTH_SHORT
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isFacebookLoggedIn
import com.velvitix.android.utils_new.loadFragmentAddBackStack
import com.velvitix.android.utils_new.showFacebookLinkDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.view.activities.anonMessage.MyMessageActivity
import com.velvitix.android.view.activities.anonMessage.PrivateReplyActivity
import com.velvitix.android.view.fragments.anonMessage.ShareProfileFrag

import app.feed.adapter.FriendsAdapter
import app.model.friends.response.RemoveFriendsResponse
import app.viewmodel.FriendsViewModel

import org.json.JSONException

class AnonymousScreenActivity : BaseActivity() {
    /**
     * Built through ViewModelProvider with this activity as owner, so its LiveData state survives
     * configuration changes.
     */
    private val viewModel: FriendsViewModel by lazy { ViewModelProvider(this).get(FriendsViewModel::class.java) }
    private val helper: LoadingDialog by lazy { LoadingDialog(this) }
    /**
     * The Facebook login callback in launchFacebookLogin is registered on this manager.
     */
    private val callbackManager by lazy { CallbackManager.Factory.create() }
    private val firebaseAuth by lazy { FirebaseAuth.getInstance() }


    /**
     * The first lambda gets a type and a friend, writes the type onto the friend and hands it to
     * updateFriend. The second opens a private reply for the tapped friend.
     */
    private val friendsAdapter: FriendsAdapter by lazy {
        FriendsAdapter(Glide.with(this), this, { type, friend ->
            friend.type = type
            viewModel.updateFriend(friend)
        }, {
            // Chat data is reset to null before the tapped friend is stored, so the session holds
            // this friend and no earlier chat when PrivateReplyActivity starts.
            ServiceLocator.sessionComponent.setChatData(null)
            ServiceLocator.sessionComponent.setFriendsData(it)
            startActivity(Intent(this, PrivateReplyActivity::class.java))
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before setContentView, so the inflated layout uses the session
        // language.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_anonymous_screen)
        // Load and observe the friends list only if nobody observes it yet
        if(!viewModel.friendsList.hasObservers()) {
            // The query is reset to empty so the first fetch is not filtered by an earlier search.
            viewModel.searchQuery.value = ""
            viewModel.fetchFriends()
            // The toolbar is kept pinned until the first list arrives.
            updateToolbarScrolling(false)
            viewModel.friendsList.observe(this, Observer {
                friendsAdapter.submitList(it)
                // For example, three friends enable collapsing and show the search bar, while an
                // empty list pins the toolbar and hides the search bar unless text is typed.
                updateToolbarScrolling(it.size != 0)
                if (it.size == 0) {
                    // The view event is logged only when the list is empty and no Facebook account
                    // is linked.
                    if (!isFacebookLoggedIn()) {
                        ServiceLocator.appComponent.logEvent("fb_connect_view", null)
                    }
                }
            })
        }



        setupViews()
    }

    override fun onPause() {
        super.onPause()
        helper.dismissDialog()
        // Input mode is cleared on pause and set to adjust-pan on resume, so panning applies only
        // while this screen is in the foreground.
        window?.setSoftInputMode(0)
    }

    override fun onResume() {
        super.onResume()
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * With true, the toolbar gets SCROLL and ENTER_ALWAYS_COLLAPSED and scrolls away with the
     * list. With false, all flags are cleared and it stays fixed.
     */
    private fun updateToolbarScrolling(isCollapsing: Boolean) {
        val toolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar_anonMessageFrag_toolbar)
        val layoutParams = (findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar_anonMessageFrag_toolbar).layoutParams as AppBarLayout.LayoutParams)
        if (isCollapsing) {
            layoutParams.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED)
        } else {
            layoutParams.scrollFlags = 0
        }
        // The changed params are assigned back to the view so the new scroll flags take effect.
        toolbar.layoutParams = layoutParams
        // The search bar also stays visible while it holds text, so a filter that empties the list
        // does not hide the field the user is typing in.
        findViewById<LinearLayout>(R.id.linearLayout_anonMessageFrag_serachContainer).visibility =
                if(isCollapsing || !findViewById<AppCompatEditText>(R.id.searchView_searchActivity_search).text.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Both empty views get a top margin equal to the toolbar height, so whichever one is shown
     * starts below the toolbar.
     */
    private fun adjustEmptyViewMargins() {
        val layoutParams = findViewById<ConstraintLayout>(R.id.constraintLayout_friendsEmptyView_parent).layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.topMargin = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar_anonMessageFrag_toolbar).height
        findViewById<ConstraintLayout>(R.id.constraintLayout_friendsEmptyView_parent).layoutParams = layoutParams

        val layoutParamsConnect = findViewById<ConstraintLayout>(R.id.constraintLayout_friendsEmptyViewConnected_parent).layoutParams as CoordinatorLayout.LayoutParams
        layoutParamsConnect.topMargin = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar_anonMessageFrag_toolbar).height
        findViewById<ConstraintLayout>(R.id.constraintLayout_friendsEmptyViewConnected_parent).layoutParams = layoutParamsConnect
    }

    private fun setupViews() {
        viewModel.searchQuery.value = ""
        findViewById<AppCompatButton>(R.id.button_friendsEmptyView_connectFacebook).setOnClickListener {
            launchFacebookLogin()
        }

        findViewById<EmptyRecyclerView>(R.id.recyclerView_anonMessageFrag_recycler).adapter = friendsAdapter
        // A LinearLayoutManager is added only when the layout did not already supply one.
        if (findViewById<EmptyRecyclerView>(R.id.recyclerView_anonMessageFrag_recycler).layoutManager == null) {
            findViewById<EmptyRecyclerView>(R.id.recyclerView_anonMessageFrag_recycler).layoutManager = LinearLayoutManager(this)
        }



        // currentList stays empty until the first submitList call, so on a fresh screen this check
        // passes.
        if (friendsAdapter.currentList?.size == 0) {
            if (!isFacebookLoggedIn()) {
                ServiceLocator.appComponent.logEvent("fb_connect_view", null)
            }
        }
        // A null value is ignored. true shows the dialog and false dismisses it.
        viewModel.loading.observe(this, Observer {
            it?.run {
                if (this) {
                    helper.showDialog(true)
                } else {
                    helper.dismissDialog()
                }
            }
        })
        adjustEmptyViewMargins()
        // The empty view is picked once, at setup. Linked accounts get the connected empty view
        // and the others get the other one.
        if (isFacebookLoggedIn()) {
            findViewById<EmptyRecyclerView>(R.id.recyclerView_anonMessageFrag_recycler).setEmptyView(findViewById<ConstraintLayout>(R.id.constraintLayout_friendsEmptyViewConnected_parent))
        } else {
            findViewById<EmptyRecyclerView>(R.id.recyclerView_anonMessageFrag_recycler).setEmptyView(findViewById<ConstraintLayout>(R.id.constraintLayout_friendsEmptyView_parent))

        }
        // Setting the text to "" fires afterTextChanged, which resets the query and hides this
        // clear button.
        findViewById<AppCompatImageView>(R.id.imageView_searchActivity_clear).setOnClickListener {
            hideKeyboard(it)
            findViewById<AppCompatEditText>(R.id.searchView_searchActivity_search).setText("")

        }
        findViewById<AppCompatEditText>(R.id.searchView_searchActivity_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit pushes the whole text to searchQuery. The clear button shows only
                // while there is text.
                viewModel.searchQuery.value = s.toString()
                findViewById<AppCompatImageView>(R.id.imageView_searchActivity_clear)?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<TextView>(R.id.textView_anonMessageFrag_shareProfile).setOnClickListener {
            // The share fragment is added to the back stack, so Back removes it before leaving
            // this screen.
            supportFragmentManager.loadFragmentAddBackStack(R.id.container_share_profile, ShareProfileFrag())
        }

        findViewById<AppCompatImageButton>(R.id.btn_back_anonymous).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.textView_anonMessageFrag_myMessages).setOnClickListener {
            val intent = Intent(this, MyMessageActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * The login code runs in the block given to showFacebookLinkDialog and asks for the email,
     * public_profile and user_friends permissions. Cancel and error only show a toast, because the
     * loading dialog is not shown until onSuccess.
     */
    fun launchFacebookLogin() {
        showFacebookLinkDialog {
            val loginManager = LoginManager.getInstance()
            loginManager.logInWithReadPermissions(this, listOf("email", "public_profile", "user_friends"))
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    helper.showDialog(false)
                    val token = loginResult.accessToken
                    fetchFacebookProfile(token)
                }

                override fun onCancel() {
                    Toast.makeText(this@AnonymousScreenActivity, getString(R.string.signup_cancelled), Toast.LENGTH_SHORT).show()

                }

                override fun onError(exception: FacebookException) {
                    Toast.makeText(this@AnonymousScreenActivity, getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show()

                }
            })
        }
    }

    /**
     * The Facebook access token is exchanged for a Firebase credential. On success the dialog
     * stays up while connectFacebook runs. On failure the dialog is dismissed and the snackbar
     * shows the task's exception message, or a generic text when there is none.
     */
    private fun signInWithFacebookCredential(token: AccessToken, fbId: String, email: String?) {
        val credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(token.token)

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(object : OnCompleteListener<AuthResult> {
            override fun onComplete(task: Task<AuthResult>) {
                if (task.isSuccessful) {
                    connectFacebook(fbId, email)
                } else {
                    helper.dismissDialog()
                    val errorMsg = task.exception?.message ?: getString(R.string.authentication_failed)
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_anonMessageFrag_parent).showSnackbar(errorMsg, LENGTH_SHORT)
                }
            }
        })
    }

    private fun connectFacebook(fb_id: String, email: String?) {
        // linkFacebookAccount returns LiveData, and each emitted ApiResponse is handled here.
        // response and error are checked independently, so a value carrying both runs both
        // branches.
        viewModel.linkFacebookAccount(fb_id, email).observe(this, Observer<ApiResponse> {
            it.response?.let {
                helper.dismissDialog()

                // The response is cast to RemoveFriendsResponse, and only its success flag and
                // message are read.
                val responseObject = it as RemoveFriendsResponse
                if (responseObject.success) {
                    ServiceLocator.appComponent.logEvent("fb_connect_success", null)
                    val intent = Intent(this@AnonymousScreenActivity, MainActivity::class.java)
                    // CLEAR_TASK with NEW_TASK removes this screen and the rest of the task, so
                    // MainActivity starts fresh with the linked account.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    ServiceLocator.appComponent.logEvent("fb_connect_failed", null)

                    // A missing server message falls back to the generic authentication-failed
                    // text.
                    val errorMsg = responseObject.message ?: getString(R.string.authentication_failed)
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_anonMessageFrag_parent).showSnackbar(errorMsg, LENGTH_SHORT)
                }
            }
            // A transport or API error is logged as a failed connect, using the same
            // dismiss-and-snackbar path as a rejected link.
            it.error?.let {
                ServiceLocator.appComponent.logEvent("fb_connect_failed", null)
                helper.dismissDialog()

                val errorMsg = it.message ?: getString(R.string.authentication_failed)
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_anonMessageFrag_parent).showSnackbar(errorMsg, LENGTH_SHORT)
            }
        })
    }

    fun fetchFacebookProfile(token: AccessToken) {
        // The callback runs when the async request completes. A null result object makes obj!!
        // throw, and that NullPointerException is caught below like a JSON error.
        val request = GraphRequest.newMeRequest(token) { obj, response ->
            try {
                // email is optional because it is missing from the response when not granted, so
                // it falls back to null. id is always required.
                val email = if (obj!!.has("email")) obj.getString("email") else null
                val id = obj.getString("id")
                id?.let {
                    signInWithFacebookCredential(token, id, email)
                }
            } catch (exception: JSONException) {
                helper.dismissDialog()
                val errorMsg = getString(R.string.authentication_failed)
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_anonMessageFrag_parent).showSnackbar(errorMsg, LENGTH_SHORT)
            } catch (exception: NullPointerException) {
                helper.dismissDialog()
                val errorMsg = getString(R.string.authentication_failed)
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_anonMessageFrag_parent).showSnackbar(errorMsg, LENGTH_SHORT)
            }
        }
        val parameters = Bundle()
        // The fields parameter limits the me request to these fields, and only id and email are
        // read from the result.
        parameters.putString("fields", "id,name,picture.type(large),email")
        request.parameters = parameters
        request.executeAsync()
    }
}
