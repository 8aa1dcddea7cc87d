/*
 * Connects one post's comment screen to FeedsViewModel. Once the post id is resolved, it sets up
 * comment paging, feeds each paged list into CommentAdapter and asks for the first load. Posting
 * and deleting each return a LiveData that is observed for that one action. A successful post adds
 * the returned comment to the local list and empties the field. A successful delete removes the
 * stored copy of the comment.
 */
package com.velvitix.android.view.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.CommentAdapter
import app.feed.dto.CommentItem
import app.follow.FollowResponse
import app.viewmodel.FeedsViewModel
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showSnackbar

/**
 * The comments of one post: the list pages in from the server as it scrolls, a new comment is
 * posted from the field at the bottom, and the user's own comments can be deleted. The post is the
 * "feed_id" extra, else the post opened from the feed or the profile.
 */
class CommentsActivity : BaseActivity() {

    private val feedViewModel by lazy { ViewModelProvider(this).get(FeedsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        val feedId = intent.getStringExtra("feed_id")
            ?: ServiceLocator.sessionComponent.selectedFeedData?.feedId
            ?: ServiceLocator.sessionComponent.commentFeed?.feedId
        // With no post id there is nothing to load, so the screen closes at once, and the return
        // keeps the rest of onCreate from running.
        if (feedId == null) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.imageView_comments_back).setOnClickListener { finish() }

        val adapter = CommentAdapter(this, object : CommentAdapter.CommentOptionListener {
            override fun onOptionsClick(it: View, commentItem: CommentItem, ifOwnComment: Boolean) {
                // The server deletes the comment first (/delete_comment); the stored copy goes once it has.
                if (ifOwnComment) feedViewModel.sendCommentDelete(mapOf("comment_id" to commentItem.commentId)).observe(this@CommentsActivity, Observer {
                    // The local copy is removed only when the reply is a FollowResponse with
                    // success true; any other reply leaves the comment on screen.
                    if ((it.response as? FollowResponse)?.success == true) feedViewModel.deleteComment(commentItem.commentId)
                })
            }

            override fun onCommentClick(it: View, commentItem: CommentItem) {
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_comments)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Paging is set up for this feed before the paged list is observed, and then loadComments
        // is called with an empty string.
        feedViewModel.initCommentPaging(feedId)
        feedViewModel.commentsPagedList.observe(this, Observer { adapter.submitList(it) })
        feedViewModel.loadComments(feedId, "")

        val commentText = findViewById<EditText>(R.id.editText_comments_text)
        findViewById<TextView>(R.id.textView_comments_send).setOnClickListener {
            val text = commentText.text.toString().trim()
            // Input that is empty or only whitespace sends nothing.
            if (text.isEmpty()) return@setOnClickListener
            // Each tap adds an observer to the LiveData that this call returns. A reply that
            // carries data appends that comment and clears the field. An error shows a snackbar
            // with the error's message, or the retry text when it has none.
            feedViewModel.postComment(mapOf("feed_id" to feedId, "comment" to text)).observe(this, Observer { result ->
                (result.response as? FollowResponse)?.data?.let {
                    feedViewModel.addEnteredComment(it)
                    commentText.text.clear()
                }
                result.error?.let {
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_comments_parent)
                        .showSnackbar(it.message ?: getString(R.string.please_try_again), Snackbar.LENGTH_SHORT)
                }
            })
        }
    }
}
