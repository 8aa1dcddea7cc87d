/*
 * Shows a stack of user cards for a Q&A screen, fed by QnAViewModel, and starts loading only when
 * the host activity's view model reports the Q&A tab as selected. Each list the view model emits
 * goes to the adapter. The loading flag and the stored user list decide whether the loader, the
 * content or the empty layout is visible. The "top" user comes from getTopQnAUser and is shared
 * with other screens through sessionManager's Q&A data. The next button drops that user and
 * reports its id, while the chat button and the card callback store it and open another activity.
 */
package com.velvitix.android.view.fragments.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.Adapters.RecyclerAdapter.QnAUserListAdapter
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.view.activities.qna.AnswerActivity
import com.velvitix.android.view.activities.qna.QnAUserDetailActivity
import com.velvitix.android.viewModel.MainActivityViewModel
import com.velvitix.android.viewModel.QnAViewModel
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QnAFrag : Fragment() {

    //Activity Level View Model
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        // Scoped to the host activity, so this fragment and the activity read the same
        // selectedFragment. The !! needs an attached activity; the first access happens in
        // onCreate, when one is attached.
        ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
    }

    //Fragment Level View Model
    internal val qnAViewModel: QnAViewModel by lazy {
        // Scoped to this fragment, so the same instance is returned on each access while the
        // fragment lives.
        ViewModelProvider(this).get(QnAViewModel::class.java)
    }

    //Setting Adapter
    val adapter: QnAUserListAdapter by lazy {
        // When the adapter callback fires, the top user is fetched off the main thread. Only when
        // it is non-null is it stored in the session and the detail screen opened, on Main, by a
        // fragment still attached.
        QnAUserListAdapter(Glide.with(this), context, {
            CoroutineScope(Dispatchers.IO).launch {
                val data = qnAViewModel.getTopQnAUser()
                data?.let {
                    withContext(Dispatchers.Main) {
                        sessionManager.setQna_data(data)
                        context?.startActivity(Intent(context, QnAUserDetailActivity::class.java))
                    }
                }
            }
        })
    }

    /**
     * Every emission equal to R.id.action_qna runs this block again. Each run adds another loading
     * observer and another list observer, both bound to the fragment's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Observing selected fragment flag
        mainActivityViewModel.selectedFragment.observe(this, Observer { flag ->
            if (flag != null && flag == R.id.action_qna) {
                //Show loading
                showLoading()

                //Observing Qna User List
                qnAViewModel.getQnAUserList().observe(this, Observer {
                    // Each emitted list replaces what the card stack shows, with the current top
                    // card first.
                    adapter.submitList(it)
                })
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_q_n_a, container, false)
    }

    /**
     * Steps that touch views run here, because view is non-null from this point. init must follow
     * the observers so that the buttons and adapter attach to the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Analytics
        analytics.logAnalyticsEvent("switch_to_qna", null)

        //Changing locale
        context?.let { it -> LocaleWrapper().wrapWithLocale(it, sessionManager.getLanguage_code()) }

        //Show loading
        showLoading()

        //Getting data from db
        getDataFromDb()

        init()
    }

    private fun init() {
        //Profile Image
        sessionManager.getOnBoardingData()?.userData?.let {
            it.profilePic?.let { profilePic ->
                view?.findViewById<ImageView>(R.id.imageview_qnaFrag_profileImage)?.let { imageView ->
                    Glide.with(this).loadImage(imageView, profilePic, R.drawable.default_user)
                }
            }
        }

        //Card Stack View
        val mManager = CardStackLayoutManager(context)
        // Cards animate out upward over the library's normal duration and speed up as they leave.
        mManager.setSwipeAnimationSetting(
            SwipeAnimationSetting.Builder()
                .setDirection(Direction.Top)
                .setDuration(Duration.Normal.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
        )
        // With scrolling disabled in both directions, the user cannot drag cards away; only the
        // button handlers below change the stack.
        mManager.setCanScrollHorizontal(false)
        mManager.setCanScrollVertical(false)
        view?.findViewById<CardStackView>(R.id.cardStackView_qnaFrag_cardStack)
            ?.setLayoutManager(mManager)

        //Next Button
        view?.findViewById<ImageView>(R.id.imageview_qnaFrag_nxt)?.setOnClickListener {

            //Animation
            view?.findViewById<CardStackView>(R.id.cardStackView_qnaFrag_cardStack)?.startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.qna_enter_from_bottom)
            )

            // The animation starts on every tap, but the list changes only when a top user with a
            // non-null id exists. It is removed locally first and then reported as displayed, so a
            // null user or id leaves both the list and the server untouched.
            CoroutineScope(Dispatchers.IO).launch {
                val data = qnAViewModel.getTopQnAUser()
                data?.id?.let {
                    qnAViewModel.deleteQnAUserFromList(it)
                    qnAViewModel.sendDisplayedUserId(DisplayedUserIdRequest(it))
                }
            }
        }

        //Setting Adapter
        view?.findViewById<CardStackView>(R.id.cardStackView_qnaFrag_cardStack)
            ?.setAdapter(adapter)

        //Chat Button
        view?.findViewById<ImageView>(R.id.imageview_qnaFrag_chat)?.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
                // The block moves to Main at once, so getTopQnAUser runs on the main thread here.
                // Unlike the adapter callback, a null top user is still stored, and AnswerActivity
                // opens in every case.
                withContext(Dispatchers.Main) {
                    sessionManager.setQna_data(qnAViewModel.getTopQnAUser())
                    startActivity(Intent(context, AnswerActivity::class.java))
                }
            }
        }
    }

    //To show loading
    internal fun showLoading() {
        // Maps the flag to exactly one visible layout: 1 shows the loader, 2 shows the empty
        // layout and 3 shows the content. Any other value leaves visibility as it is. Views are
        // looked up on each emission, so emissions after the view is gone do nothing.
        qnAViewModel.showFeedLoading.observe(this, Observer { flag ->
            when (flag) {
                1 -> {
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_loader)
                        ?.visibility = View.VISIBLE
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_layout)
                        ?.visibility = View.GONE
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_null_layout)
                        ?.visibility = View.GONE
                }
                2 -> {
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_loader)
                        ?.visibility = View.GONE
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_layout)
                        ?.visibility = View.GONE
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_null_layout)
                        ?.visibility = View.VISIBLE
                }
                3 -> {
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_loader)
                        ?.visibility = View.GONE
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_layout)
                        ?.visibility = View.VISIBLE
                    view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_null_layout)
                        ?.visibility = View.GONE
                }
            }
        })
    }

    //To get data from db
    private fun getDataFromDb() {
        // A non-empty stored list shows the content even while the loading flag says 1. A null or
        // empty list changes nothing, which leaves the decision to the flag observer. If both
        // fire, the one that fires last sets what is visible.
        qnAViewModel.getQNAUser().observe(this, Observer {
            if (it.isNullOrEmpty().not()) {
                view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_loader)?.visibility =
                    View.GONE
                view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_layout)?.visibility =
                    View.VISIBLE
                view?.findViewById<ConstraintLayout>(R.id.constraintLayout_qnaFrag_null_layout)?.visibility =
                    View.GONE
            }
        })
    }
}
