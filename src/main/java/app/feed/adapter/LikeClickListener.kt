/*
 * Handles a tap on a feed row's like icon. It flips the item's liked flag and count in place and
 * reports the change through the adapter's listener. It then hides the icon and plays the Lottie
 * animation, forward for a like and backward for an unlike. One of the two animator listeners ends
 * the swap and rebinds the row.
 */
package app.feed.adapter

import android.view.View
import android.widget.ImageView
import app.feed.list.FeedItem
import com.airbnb.lottie.LottieAnimationView
import com.velvitix.android.utils_new.chatevents.PostAction

/**
 * position is the row index captured at bind time. The animator listener later refreshes that row.
 */
internal class LikeClickListener(val adapter: NewFeedAdapter, val lottieView: LottieAnimationView, val feedItem: FeedItem, val position: Int, val likeImageView: ImageView) : View.OnClickListener {
    override fun onClick(v: View?) {

        v?.visibility = View.GONE
        lottieView.visibility = View.VISIBLE

        if (feedItem.liked) {
            feedItem.liked = false

            // The count never goes below zero: a liked item with likeCount 0 stays at 0 when
            // unliked.
            if (feedItem.likeCount > 0){
                feedItem.likeCount -= 1
            } else{
                feedItem.likeCount = 0
            }
            adapter.listener(feedItem, PostAction.DISLIKE.event)
            // A speed of -1 plays the same like animation in reverse.
            lottieView.speed = -1f
            lottieView.addAnimatorListener(DislikeAnimatorListener(this))
            lottieView.playAnimation()
        } else {
            feedItem.liked = true
            feedItem.likeCount += 1
            adapter.listener(feedItem, PostAction.LIKE.event)
            lottieView.speed = 1f
            lottieView.addAnimatorListener(LikeAnimatorListener(this))
            lottieView.playAnimation()
        }
    }
}
